package com.syrevan.epub;

import android.webkit.ValueCallback;

/** Callback invoked after caret info is extracted from the WebView via JS. */
class CaretCallback implements ValueCallback<String> {
	final EPubView controller;
	CaretCallback (EPubView controller) {
		this.controller = controller;
	}
	
	/** Parse the caret response and move the active caret marker. */
	public void applyCaret (String response) {
		try {
			// A null result means no caret could be parsed, so the marker falls back to the touch
			// caret instead of keeping a stale one.
			Caret caret = controller.reader.parseCaret(response);
			if(caret!=null){
				controller.activeCaret.setCaret(caret);
				controller.reader.currentSelectionInformation.buildHighlight();
			}else{
				controller.activeCaret.setCaret(controller.touchCaret);
			}
			
			// Redraw only while a selection is in progress; with no selection there is nothing to
			// repaint.
			if(controller.selectionMode!=SelectionMode.NONE){
				controller.updateCaretOrder();
				controller.invalidate();
				controller.postInvalidate();
			}
			
			
			// The end event fires whether or not a caret was parsed.
			if(controller.selectionListener!=null){
				controller.selectionListener.selectionEnded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceiveValue(String caretString) {
		applyCaret(caretString);
	}
}

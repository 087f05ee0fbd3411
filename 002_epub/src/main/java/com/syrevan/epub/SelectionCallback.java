/*
 * Turns the selection the page reports into a highlight of one colour: it reads the selection into
 * the reader's shared highlightSelection, sets the colour and book position, asks the page to draw
 * it in the left or right frame, and reports the insert.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

import java.util.Locale;

/** Receives the selection to be made a highlight of the given colour. */
class SelectionCallback implements ValueCallback<String> {
	final ReaderView reader;
	final int color;
	final String colorString;
	final boolean isLeft;

	SelectionCallback(ReaderView reader, int color, String colorString, boolean isLeft) {
		this.reader = reader;
		this.color = color;
		this.colorString = colorString;
		this.isLeft = isLeft;
	}

	@Override
	public void onReceiveValue(String value) {
		// Stops when the answer holds no readable selection, so nothing is drawn or reported.
		if (!LongClickCallback.readSelection(reader, value)) return;
		Highlight highlight = reader.highlightSelection;
		highlight.color = color;
		// The position counts whole chapters only: chapter 1 of a 4-item spine gives 0.25.
		highlight.pagePositionInBook = (double) highlight.chapterIndex / reader.getSpineSize();
		reader.executeJavascript(String.format(Locale.US, "makeHighlight(%d,%d,%d,%d,\"#%s\",false,false)",
				highlight.startIndex, highlight.startOffset, highlight.endIndex, highlight.endOffset, colorString), isLeft);
		if (reader.highlightListener != null) reader.highlightListener.onHighlightInserted(highlight);
	}
}

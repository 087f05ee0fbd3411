package com.syrevan.epub;

import android.webkit.ValueCallback;

/** Appends the selection's rectangles, as the page script gives them, to the list HighlightBuilder keeps. */
class SelectionRectsCallback implements ValueCallback<String> {

	/**
	 * Final: every answer goes into this same list HighlightBuilder keeps.
	 */
	private final HighlightRectList target;


	HighlightBuilder owner;

	SelectionRectsCallback(HighlightBuilder owner, HighlightRectList target){
		this.owner = owner;
		this.target = target;
	}

	public void applyRects(String jsonString)
	{
		try {

			// Parse errors are printed and leave the target list unchanged; results are appended,
			// not replacing.
			HighlightRectList rects = new HighlightRectList(jsonString, owner.reader, false);
			this.target.addAll(rects);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveValue(String value) {
		applyRects(value);
	}
}

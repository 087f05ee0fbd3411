package com.syrevan.epub;

import android.graphics.Rect;

/** One rectangle of a highlight or of the selection, in the page view's pixels, on a page of the chapter. */
public class HighlightRect {
	public float left;
	public float top;
	public float right;
	public float bottom;
	public int pageIndex;
	public boolean selected;
	public Highlight highlight;

	public Rect toRect() {
		// The casts truncate, so fractional edges are cut off: a right of 10.9 becomes 10.
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}
}

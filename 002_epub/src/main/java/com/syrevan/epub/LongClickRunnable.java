package com.syrevan.epub;

import android.graphics.Rect;

/** After a long click on the web view: asks the touched page for its selection. */
class LongClickRunnable implements Runnable {
	final ReaderView reader;
	final Rect startRect;
	final Rect endRect;
	final boolean isLeft;

	LongClickRunnable(ReaderView reader, Rect startRect, Rect endRect, boolean isLeft) {
		this.reader = reader;
		this.startRect = startRect;
		this.endRect = endRect;
		this.isLeft = isLeft;
	}

	@Override
	public void run() {
		// isLeft picks the page of a spread that is asked; the rectangles pass through unchanged.
		reader.postProcessLongClickStarted(startRect, endRect, isLeft);
	}
}

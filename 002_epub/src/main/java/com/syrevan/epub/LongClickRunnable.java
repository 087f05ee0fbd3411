package com.syrevan.epub;

import android.graphics.Rect;

/** After a long click on the web view: asks the touched page for its selection. */
class LongClickRunnable implements Runnable {
	final ReaderView reader;
	final Rect rect1;
	final Rect rect2;
	final boolean isLeft;

	LongClickRunnable(ReaderView reader, Rect rect1, Rect rect2, boolean isLeft) {
		this.reader = reader;
		this.rect1 = rect1;
		this.rect2 = rect2;
		this.isLeft = isLeft;
	}

	@Override
	public void run() {
		reader.postProcessLongClickStarted(rect1, rect2, isLeft);
	}
}

package com.syrevan.epub;

/** Finishes an automatic curl to the right page: the drag started at the right ends at the left. */
class CurlRightRunnable implements Runnable {
	final ReaderView reader;

	CurlRightRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Started dragStartX from the right edge, the drag ends dragStartX from the left, a third
		// of the way down.
		reader.sendTouchUp(reader.dragStartX, reader.curlView.getHeight() / 3);
		reader.curlView.invalidate();
		reader.curlAnimating = false;
		reader.curlView.autoCurling = false;
	}
}

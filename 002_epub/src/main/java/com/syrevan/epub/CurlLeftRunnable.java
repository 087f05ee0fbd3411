package com.syrevan.epub;

/** Finishes an automatic curl to the left page: the drag started at the left ends at the right. */
class CurlLeftRunnable implements Runnable {
	final ReaderView reader;

	CurlLeftRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Ends mirrored: started dragStartX from the left, the drag ends dragStartX from the
		// right, a third of the way down; 200 on a 1000-wide view ends at 800.
		reader.sendTouchUp(reader.curlView.getWidth() - reader.dragStartX, reader.curlView.getHeight() / 3);
		reader.curlView.invalidate();
		reader.curlAnimating = false;
		reader.curlView.autoCurling = false;
	}
}

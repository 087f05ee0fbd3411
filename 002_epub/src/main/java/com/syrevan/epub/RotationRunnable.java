package com.syrevan.epub;

/** Once the container page has loaded again after a rotation: shows the current page. */
class RotationRunnable implements Runnable {
	final ReaderView reader;

	RotationRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.applyViewportScale();
		reader.goToPageIndex(reader.currentPageIndex);
		reader.reloadingBook = false;
		reader.layoutReady = true;
	}
}

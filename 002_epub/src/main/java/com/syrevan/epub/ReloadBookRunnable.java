package com.syrevan.epub;

/** Once the container page has loaded: shows the current page. */
class ReloadBookRunnable implements Runnable {
	final ReaderView reader;

	ReloadBookRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.applyViewportScale();
		reader.goToPageIndex(reader.currentPageIndex);
		// Cleared after the page is requested, so both flags change together once showing has
		// started.
		reader.reloadingBook = false;
		reader.layoutReady = true;
	}
}

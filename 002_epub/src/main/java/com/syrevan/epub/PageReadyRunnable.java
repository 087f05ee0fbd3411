package com.syrevan.epub;

/** In curl mode, once a turned-to page is shown: the curl view is set to it, the reader is ready and the web view comes back to the front. */
class PageReadyRunnable implements Runnable {
	final ReaderView reader;

	PageReadyRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Synced first, so the curl holds the new page before the reader reports ready.
		reader.syncCurlView();
		reader.setStateNormal();
		reader.startBringTask();
	}
}

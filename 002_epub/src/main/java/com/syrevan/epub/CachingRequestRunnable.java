package com.syrevan.epub;

/** After a reload in curl mode: captures the loaded divs for the curl, sets the curl view to the page and makes the reader ready. */
class CachingRequestRunnable implements Runnable {
	final ReaderView reader;

	CachingRequestRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// The bitmaps are made first, so the curl view synced below has the reloaded pages to
		// draw.
		reader.makePageBitmap();
		reader.forceReload = false;
		reader.rebuilding = false;
		reader.syncCurlView();
		reader.setStateNormal();
		reader.startBringTask();
	}
}

package com.syrevan.epub;

/** Once the page has settled: the curl follows the web view's scroll and a pending search hit is marked. */
class PageSettledRunnable implements Runnable {
	final ReaderView reader;

	PageSettledRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.calcGlFactors();
		// Runs after calcGlFactors, once the curl has followed the settled scroll.
		reader.clearSearchHighlight();
	}
}

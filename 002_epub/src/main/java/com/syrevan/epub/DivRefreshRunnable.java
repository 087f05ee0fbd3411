package com.syrevan.epub;

/** Once a newly loaded div's pages (and their script) are in, draws their highlights and starts them. */
class DivRefreshRunnable implements Runnable {
	final ReaderView reader;
	final int divIndex;

	DivRefreshRunnable(ReaderView reader, int divIndex) {
		this.reader = reader;
		this.divIndex = divIndex;
	}

	@Override
	public void run() {
		// Highlights go in first, so the div's pages start with them in place.
		reader.highlightDivPages(divIndex);
		reader.startPage(divIndex);
	}
}

package com.syrevan.epub;

/** Makes the page just shown the reader's page information and reports it to the listener. */
class PageMovedRunnable implements Runnable {
	final ReaderView reader;

	PageMovedRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Adopted before the listener hears of it, so listener and reader agree on the page.
		reader.pageInformation = reader.pendingPageInfo;
		reader.pageMovedListener.onPageMoved(reader.pageInformation);
	}
}

package com.syrevan.epub;

/** Goes to the page a search result, highlight or table-of-contents entry asked for. */
class DelayedRunnable implements Runnable {
	final ReaderView reader;

	DelayedRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// targetPageIndex is read when this runs, not when it was posted.
		reader.goToPageIndex(reader.targetPageIndex);
	}
}

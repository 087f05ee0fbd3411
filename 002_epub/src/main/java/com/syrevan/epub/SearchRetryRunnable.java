package com.syrevan.epub;

/** Searches the chapter loaded in the search view (again, when its script was not there yet). */
class SearchRetryRunnable implements Runnable {
	final ReaderView reader;

	SearchRetryRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// May run more than once for one chapter, until its script answers.
		reader.findAllInSearchView();
	}
}

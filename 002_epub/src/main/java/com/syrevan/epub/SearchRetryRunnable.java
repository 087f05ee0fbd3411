package com.syrevan.epub;

/** Searches the loaded chapter again. */
class SearchRetryRunnable implements Runnable {
	final ReaderView reader;

	SearchRetryRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
	}
}

/*
 * Posted to run later, it passes the finished search's summary to the reader's search listener,
 * which must be set by then.
 */
package com.syrevan.epub;

/** Reports the end of a search. */
class SearchResultRunnable implements Runnable {
	final ReaderView reader;
	final SearchResult result;

	SearchResultRunnable(ReaderView reader, SearchResult result) {
		this.reader = reader;
		this.result = result;
	}

	@Override
	public void run() {
		reader.searchListener.onSearchFinished(result);
	}
}

package com.syrevan.epub;

import android.webkit.ValueCallback;

import java.util.ArrayList;

/** Receives the search hits of one chapter, reports them and moves the search on to the next chapter. */
class SearchCallback implements ValueCallback<String> {
	final ReaderView reader;

	SearchCallback(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void onReceiveValue(String value) {
		// null: the chapter's page script has not loaded yet
		if (value == null || value.equals("null")) {
			reader.scheduleSearchRetry();
			return;
		}
		// the string comes quoted; the hits' text is unescaped as each hit is parsed
		ArrayList<SearchResult> results = reader.parseSearchResults(value.substring(1, value.length() - 1));
		if (results != null) {
			for (SearchResult result : results) {
				// Both counts rise before reporting, so the first hit is numbered 1 in the book
				// and in its chapter.
				reader.totalSearchCount++;
				reader.chapterSearchCount++;
				result.numberOfSearched = reader.totalSearchCount;
				result.numberOfSearchedInChapter = reader.chapterSearchCount;
				if (reader.searchListener != null) reader.searchListener.onKeySearched(result);
			}
		}
		// Reported for every chapter, with or without hits, before the next chapter starts.
		if (reader.searchListener != null) reader.searchListener.onSearchFinishedForChapter(reader.createFinishedSearchResult());
		reader.searchNextChapter();
	}
}

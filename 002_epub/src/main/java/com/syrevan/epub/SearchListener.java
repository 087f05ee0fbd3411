package com.syrevan.epub;

/** Hears each hit of a search, each chapter searched and the end. */
public interface SearchListener {
	void onKeySearched(SearchResult searchResult);
	/**
	 * Sent for every chapter searched, whether it had hits or not.
	 */
	void onSearchFinishedForChapter(SearchResult searchResult);
	void onSearchFinished(SearchResult searchResult);
}

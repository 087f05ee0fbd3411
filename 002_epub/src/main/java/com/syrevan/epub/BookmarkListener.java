package com.syrevan.epub;

/** Hears a tap on a page's bookmark. */
public interface BookmarkListener {
	/**
	 * Called with the tapped page and whether it counts as bookmarked.
	 */
	void onBookmarkHit(PageInformation pageInformation, boolean isBookmarked);
}

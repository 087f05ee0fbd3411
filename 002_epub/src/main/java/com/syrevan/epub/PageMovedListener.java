package com.syrevan.epub;

/** Hears a reader move between pages and chapters. */
public interface PageMovedListener {
	/**
	 * Receives the page information that PageMovedRunnable has just made the reader's own.
	 */
	void onPageMoved(PageInformation pageInformation);
	void onChapterLoaded(int chapterIndex);
	void onFailedToMove(boolean isFirstPage);
}

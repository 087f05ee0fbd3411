package com.syrevan.epub;

/**
 * Hears global pagination: the pages of each chapter counted for the present font, size and screen
 * (the app may store them) and the end of the paging of all chapters.
 */
public interface PagingListener {
	/**
	 * Called once per chapter counted; the app may keep the count for that layout.
	 */
	void onPaged(PagingInformation pagingInformation);

	void onPagingFinished(int bookCode);

	/** The pages stored for this chapter and layout, or 0 when none are: that chapter is counted. */
	int getNumberOfPagesForPagingInformation(PagingInformation pagingInformation);
}

package com.syrevan.epub;

/** Hears the paging of all chapters (global pagination) finish. */
public interface PagingListener {
	void onPagingFinished(int bookCode);
}

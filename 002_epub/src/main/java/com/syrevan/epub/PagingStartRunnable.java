package com.syrevan.epub;

/**
 * Marks a chapter as being paged, then loads chapter pagingChapterIndex into the paging web view.
 */
class PagingStartRunnable implements Runnable {
    final EpubPageView bookView;
    
    PagingStartRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        // Set before the load starts, so it already holds when the paging web view reports back.
        bookView.isChapterPaging = true;
        EpubPageView.loadChapterForPaging(bookView, bookView.pagingChapterIndex);
    }
}

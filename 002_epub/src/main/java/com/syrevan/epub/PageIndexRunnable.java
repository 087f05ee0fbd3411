/*
 * Runnable that refreshes one page of the page view. The page index is fixed when the runnable is
 * built.
 */
package com.syrevan.epub;

class PageIndexRunnable implements Runnable {
    final EpubPageView bookView;
    private final int pageIndex;
    
    PageIndexRunnable(EpubPageView epubPageView, int i) {
        this.bookView = epubPageView;
        this.pageIndex = i;
    }
    
    @Override
    public void run() {
        EpubPageView.refreshPage(bookView, pageIndex);
    }
}

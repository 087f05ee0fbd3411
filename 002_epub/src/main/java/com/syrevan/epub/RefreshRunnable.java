/*
 * Invalidates the page view, then calls shakeView on pageContainer with the arguments 1 and 100.
 */
package com.syrevan.epub;

class RefreshRunnable implements Runnable {
    final EpubPageView bookView;
    
    RefreshRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.invalidate();
        EpubPageView.shakeView(bookView, bookView.pageContainer, 1, 100);
    }
}

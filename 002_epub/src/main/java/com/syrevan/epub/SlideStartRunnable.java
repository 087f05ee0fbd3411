package com.syrevan.epub;

/**
 * Marks the parallel as running, then starts it with pageTurnCount2.
 */
class SlideStartRunnable implements Runnable {
    final EpubPageView bookView;
    
    SlideStartRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.isParallelRunning = true;
        EpubPageView.runParallel(bookView, bookView.pageTurnCount2);
    }
}

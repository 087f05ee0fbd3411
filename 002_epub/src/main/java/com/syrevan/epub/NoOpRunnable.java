/*
 * Runnable that does nothing when run and only holds the page view.
 */
package com.syrevan.epub;

class NoOpRunnable implements Runnable {
    final EpubPageView bookView;
    
    NoOpRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
    }
}

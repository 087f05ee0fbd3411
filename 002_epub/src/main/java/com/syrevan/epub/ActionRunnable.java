/*
 * Runnable that calls onResetHook on the page view it was built with, each time it is run.
 */
package com.syrevan.epub;

class ActionRunnable implements Runnable {
    final EpubPageView bookView;
    
    ActionRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.onResetHook();
    }
}

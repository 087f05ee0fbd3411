/*
 * Finishes an activation. It loads chapter text into currentWebView, logs chapterIndex, and
 * schedules the final process. Only after that does it clear isTouchLocked.
 */
package com.syrevan.epub;

class ActivationFinisher implements Runnable {
    final EpubPageView bookView;
    
    ActivationFinisher(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        EpubPageView.loadChapterText(bookView, bookView.currentWebView);
        EpubPageView.logDebug(bookView, "processActivation runFinalProcess for " + bookView.chapterIndex);
        bookView.scheduleFinalProcess();
        bookView.isTouchLocked = false;
    }
}

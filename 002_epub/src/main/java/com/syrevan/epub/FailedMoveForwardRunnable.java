/*
 * Tells the page-moved listener that a move failed, passing true to onFailedToMove.
 * FailedMoveBackRunnable passes false instead.
 */
package com.syrevan.epub;

class FailedMoveForwardRunnable implements Runnable {
    final EpubPageView bookView;
    
    FailedMoveForwardRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.pageMovedListener.onFailedToMove(true);
    }
}

/*
 * Tells the page-moved listener that a move failed, passing false to onFailedToMove.
 * FailedMoveForwardRunnable passes true instead.
 */
package com.syrevan.epub;

class FailedMoveBackRunnable implements Runnable {
    final EpubPageView bookView;
    
    FailedMoveBackRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.pageMovedListener.onFailedToMove(false);
    }
}

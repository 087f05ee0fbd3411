/*
 * Redraws the top and bottom highlight layers with postInvalidate, which may be called from any
 * thread, and then calls repaintAll.
 */
package com.syrevan.epub;

class InvalidateAllRunnable implements Runnable {
    final EpubPageView bookView;
    
    InvalidateAllRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.highlightLayerTop.postInvalidate();
        bookView.highlightLayerBottom.postInvalidate();
        bookView.repaintAll();
    }
}

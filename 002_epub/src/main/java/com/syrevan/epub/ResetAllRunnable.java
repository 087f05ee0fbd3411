/*
 * Resets both highlight layers, top and then bottom, and repaints the page view so the reset state
 * is drawn.
 */
package com.syrevan.epub;

class ResetAllRunnable implements Runnable {
    final EpubPageView bookView;
    
    ResetAllRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.highlightLayerTop.reset();
        bookView.highlightLayerBottom.reset();
        bookView.repaintAll();
    }
}

/*
 * Passes the given highlight to onHighlightUpdated of the highlight listener, the same call that
 * HighlightUpdateRunnable makes.
 */
package com.syrevan.epub;

class HighlightRefreshRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;
    
    HighlightRefreshRunnable(EpubPageView epubPageView, Highlight highlight) {
        this.bookView = epubPageView;
        this.highlight = highlight;
    }
    
    @Override
    public void run() {
        bookView.highlightListener.onHighlightUpdated(highlight);
    }
}

/*
 * Notifies the highlight listener, through onHighlightInserted, that the given highlight was
 * inserted.
 */
package com.syrevan.epub;

class HighlightInsertRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;
    
    HighlightInsertRunnable(EpubPageView epubPageView, Highlight highlight) {
        this.bookView = epubPageView;
        this.highlight = highlight;
    }
    
    @Override
    public void run() {
        bookView.highlightListener.onHighlightInserted(highlight);
    }
}

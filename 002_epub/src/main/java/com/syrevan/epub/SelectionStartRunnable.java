/*
 * Reports the start of a text selection to the selection listener. It passes the highlight and the
 * rectangles of the start and end points, converted by toRect when the runnable runs.
 */
package com.syrevan.epub;

class SelectionStartRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;
    private final HighlightRect startPoint;
    private final HighlightRect endPoint;
    
    SelectionStartRunnable(EpubPageView epubPageView, Highlight highlight, HighlightRect startRect, HighlightRect endRect) {
        this.bookView = epubPageView;
        this.highlight = highlight;
        this.startPoint = startRect;
        this.endPoint = endRect;
    }
    
    @Override
    public void run() {
        bookView.selectionListener.selectionStarted(highlight, startPoint.toRect(), endPoint.toRect());
    }
}

/*
 * Reports a tap on an existing highlight to the highlight listener. It passes the converted touch
 * point and the rectangles of the start and end points.
 */
package com.syrevan.epub;

class HighlightHitRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;
    private final HighlightRect startPoint;
    private final HighlightRect endPoint;

    HighlightHitRunnable(EpubPageView epubPageView, Highlight highlight, HighlightRect startRect, HighlightRect endRect) {
        this.bookView = epubPageView;
        this.highlight = highlight;
        this.startPoint = startRect;
        this.endPoint = endRect;
    }

    /**
     * toRect is called on both points at run time, so neither may be null.
     */
    @Override
    public void run() {
        // The x and y values come from lastEventX and lastEventY, read when the
        // runnable runs.
        bookView.highlightListener.onHighlightHit(highlight, bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY), startPoint.toRect(), endPoint.toRect());
    }
}

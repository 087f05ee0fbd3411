/*
 * Reports the end of a text selection to the selection listener. It passes the highlight and the
 * rectangles of its start and end points.
 */
package com.syrevan.epub;

class SelectionEndRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;
    private final HighlightRect startPoint;
    private final HighlightRect endPoint;

    SelectionEndRunnable(EpubPageView epubPageView, Highlight highlight, HighlightRect startRect, HighlightRect endRect) {
        this.bookView = epubPageView;
        this.highlight = highlight;
        this.startPoint = startRect;
        this.endPoint = endRect;
    }

    /**
     * toRect is called on both points when the runnable runs, so both must be non-null. The
     * direction of the top layer is also read at that time.
     */
    @Override
    public void run() {
        // Start and end are reported as given, whichever handle was dragged.
        if (bookView.highlightLayerTop.direction != SelectionMode.TORIGHT) {
            bookView.selectionListener.selectionEnded(highlight, startPoint.toRect(), endPoint.toRect());
        } else {
            bookView.selectionListener.selectionEnded(highlight, startPoint.toRect(), endPoint.toRect());
        }
    }
}

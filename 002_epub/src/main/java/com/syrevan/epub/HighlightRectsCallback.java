/*
 * Builds the reader's highlight rectangle list from a script's JSON result and marks every
 * rectangle as selected and tied to one highlight. It then hands the list to the rect store and
 * redraws the bottom highlight layer.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class HighlightRectsCallback implements ValueCallback<String> {
    final EpubPageView reader;
    final private EpubPageView sourceReader;
    final private Highlight highlight;

    HighlightRectsCallback(EpubPageView reader, EpubPageView sourceReader, Highlight highlight) {
        this.reader = reader;
        this.sourceReader = sourceReader;
        this.highlight = highlight;
    }

    public void applyHighlightRects(String jsonResult) {
        try {
            // The list is parsed using sourceReader, which may be a different reader from the one
            // that stores it.
            reader.currentHighlightRects = new HighlightRectList(jsonResult, sourceReader, false);

            // A selection mode other than normal is only logged; processing continues either way.
            if (reader.highlightLayerTop.selectionMode != SelectionMode.NORMAL) {
                reader.printDebugLog("Not Normal Selection");
            }

            HighlightRectList rects = reader.currentHighlightRects;
            if (rects == null) return;

            for (int i = 0; i < rects.size(); i++) {
                HighlightRect rect = rects.get(i);
                rect.highlight = highlight;
                rect.selected = true;
                reader.printDebugLog("Rect " + i + "  " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
            }
            reader.highlightRects.setRectList(rects);
            // postInvalidate queues the redraw for the view's UI thread, so this call works from a
            // callback thread too.
            reader.highlightLayerBottom.postInvalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String jsonResult) {
        applyHighlightRects(jsonResult);
    }
}

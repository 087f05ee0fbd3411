package com.syrevan.epub;

import android.webkit.ValueCallback;

import java.util.Locale;

/**
 * First stage of a two-step script query. It receives the highlight's text, then asks the page for
 * the rectangles between the start and end points.
 */
class RectsCallback implements ValueCallback {
    final EpubPageView parent;
    private final Highlight highlight;
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;
    private final HighlightRectList rectSet;
    private final EpubPageView otherView;
    private final int requestId;

    RectsCallback(EpubPageView epubPageView, Highlight highlight, int startX2, int startY2, int endX2, int endY2, HighlightRectList highlightRectList, EpubPageView otherView2, int requestId2) {
        this.parent = epubPageView;
        this.highlight = highlight;
        this.startX = startX2;
        this.startY = startY2;
        this.endX = endX2;
        this.endY = endY2;
        this.rectSet = highlightRectList;
        this.otherView = otherView2;
        this.requestId = requestId2;
    }
    
    /**
     * Stores the cleaned text on the highlight before the rectangle query, so the next stage sees
     * the text already set.
     */
    public void fetchRects(String result) {
        try {
            Highlight highlight = this.highlight;
            highlight.text = this.parent.cleanScriptString(result);
            // Locale.US keeps the digits ASCII, e.g. "getRects(10,20,300,40)", whatever the device
            // locale.
            String s = String.format(Locale.US, "getRects(%d,%d,%d,%d)", this.startX, this.startY, this.endX, this.endY);
            // The shared list is cleared before the query, so it holds only this request's
            // rectangles; a null list is skipped.
            if (this.rectSet != null) {
                this.rectSet.clear();
            }
            this.parent.currentWebView.evaluateJavascript(s, new HighlightCallback(this, this.otherView, this.rectSet, this.requestId, this.highlight));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(final Object o) {
        this.fetchRects((String)o);
    }
}

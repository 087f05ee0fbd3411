/*
 * First stage of fetching highlight rectangles. It receives the highlight text from a script,
 * stores the cleaned text in the highlight, then runs getRects in the current web view with the
 * start and end index and offset. That result goes to a HighlightCallback, which fills the same
 * rectSet and hands it on with the request id.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

import java.util.Locale;

class RectsCallback implements ValueCallback<String> {
    final EpubPageView parent;
    private final Highlight highlight;
    private final int startIndex;
    private final int startOffset;
    private final int endIndex;
    private final int endOffset;
    private final HighlightRectList rectSet;
    private final EpubPageView otherView;
    private final int requestId;

    RectsCallback(EpubPageView epubPageView, Highlight highlight, int startIndex, int startOffset, int endIndex, int endOffset, HighlightRectList highlightRectList, EpubPageView otherView, int requestId) {
        this.parent = epubPageView;
        this.highlight = highlight;
        this.startIndex = startIndex;
        this.startOffset = startOffset;
        this.endIndex = endIndex;
        this.endOffset = endOffset;
        this.rectSet = highlightRectList;
        this.otherView = otherView;
        this.requestId = requestId;
    }
    
    public void fetchRects(String result) {
        try {
            this.highlight.text = this.parent.cleanScriptString(result);
            // Locale.US keeps the numbers as ASCII digits whatever the device locale. A start of
            // 2, 15 and an end of 4, 3 give getRects(2,15,4,3).
            String script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", this.startIndex, this.startOffset, this.endIndex, this.endOffset);
            // The set is cleared before the second script runs, so it holds only rectangles from
            // this request.
            if (this.rectSet != null) {
                this.rectSet.clear();
            }
            this.parent.currentWebView.evaluateJavascript(script, new HighlightCallback(this, this.otherView, this.rectSet, this.requestId, this.highlight));
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(final String value) {
        this.fetchRects(value);
    }
}

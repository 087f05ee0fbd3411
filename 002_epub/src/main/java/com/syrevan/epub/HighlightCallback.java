/*
 * Second stage of fetching highlight rectangles. It receives the getRects result, parses it into
 * rectangles and adds them to the shared rectSet. It then passes the whole set, with the request
 * id and highlight, to addHighlightRects on the page view of RectsCallback.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class HighlightCallback implements ValueCallback<String> {
    final RectsCallback parent;
    private final EpubPageView bookView;
    private final HighlightRectList rectSet;
    private final int requestId;
    private final Highlight highlight;

    HighlightCallback(RectsCallback rectsCallback, EpubPageView epubPageView, HighlightRectList highlightRectList, int requestId, Highlight highlight) {
        this.parent = rectsCallback;
        this.bookView = epubPageView;
        this.rectSet = highlightRectList;
        this.requestId = requestId;
        this.highlight = highlight;
    }
    
    public void applyRects(final String result) {
        try {
            // The parse uses bookView, which RectsCallback supplies from its otherView field, with
            // false as the third argument.
            final HighlightRectList list = new HighlightRectList(result, this.bookView, false);
            this.rectSet.addAll(list);
            EpubPageView.addHighlightRects(this.parent.parent, this.requestId, this.highlight, this.rectSet);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(final String value) {
        this.applyRects(value);
    }
}

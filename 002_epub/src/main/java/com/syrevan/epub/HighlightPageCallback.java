/*
 * Finds the page on which a highlight starts. It parses the script result against the target view,
 * tags each rectangle with the highlight, and asks the page view to show the page index of the
 * first rectangle.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class HighlightPageCallback implements ValueCallback<String> {
    final EpubPageView bookView;
    private final EpubPageView target;
    private final Highlight highlight;

    HighlightPageCallback(EpubPageView epubPageView, EpubPageView target, Highlight highlight) {
        this.bookView = epubPageView;
        this.target = target;
        this.highlight = highlight;
    }
    
    public void handleHighlightPage(String result) {
        EpubPageView.logDebug(bookView, "highlight result fetched " + result);
        try {
            if (result != null && !result.isEmpty()) {
                HighlightRectList rectList = new HighlightRectList(result, target, true);
                for (int i = 0; i < rectList.size(); i++) {
                    rectList.get(i).highlight = highlight;
                }
                // A null, empty or rectangle-free result leaves the page unchanged. Only the first
                // rectangle counts, so rectangles on pages 3 and 4 show page 3.
                if (rectList.size() != 0) {
                    int pageIndex = rectList.get(0).pageIndex;
                    EpubPageView.showHighlightPage(bookView, pageIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleHighlightPage(value);
    }
}

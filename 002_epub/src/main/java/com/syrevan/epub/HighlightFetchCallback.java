/*
 * Handles the rectangles of one highlight returned by a script. It parses them against the target
 * view, tags each rectangle with the highlight, stores them in highlightRects and counts the
 * result toward highlightRequestCount. When the count is reached, the page view shows its final
 * page in right-to-left layout and repaints otherwise. A null or empty result shows the final page
 * at once.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class HighlightFetchCallback implements ValueCallback<String> {
    final EpubPageView bookView;
    private final EpubPageView target;
    private final Highlight highlight;

    HighlightFetchCallback(EpubPageView epubPageView, EpubPageView target, Highlight highlight) {
        this.bookView = epubPageView;
        this.target = target;
        this.highlight = highlight;
    }
    
    public void handleHighlights(String result) {
        int i = 0;
        EpubPageView.logDebug(bookView, "highlight result fetched " + result);
        
        try {
            if (result != null && !result.isEmpty()) {
                HighlightRectList rectList = new HighlightRectList(result, target, true);
                while (i < rectList.size()) {
                    HighlightRect rect = rectList.get(i);
                    rect.highlight = highlight;
                    // In left-to-right layout, this repaints once for each rectangle that falls on
                    // the current page. For example, three rectangles on the current page cause
                    // three repaints.
                    if (rect.pageIndex == bookView.currentPageIndex && !bookView.isRTL()) {
                        bookView.repaintAll();
                    }
                    i++;
                }
                // The rectangles are stored before the count is checked, so the final repaint or
                // page display already includes them.
                bookView.highlightRects.addAll(rectList);
                EpubPageView.logDebug(bookView, "onReceive for " + result);
                
                // Counts the results received; e.g. with highlightRequestCount = 3 the third result
                // triggers the final step.
                bookView.highlightResultCount = bookView.highlightResultCount + 1;
                if (bookView.highlightResultCount >= bookView.highlightRequestCount) {
                    if (bookView.isRTL()) {
                        bookView.showFinalPage();
                    } else {
                        bookView.repaintAll();
                    }
                }
            } else {
                // An empty result does not increase highlightResultCount, so it never completes
                // the count.
                bookView.showFinalPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleHighlights(value);
    }
}

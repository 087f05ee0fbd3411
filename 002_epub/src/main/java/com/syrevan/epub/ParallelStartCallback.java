/*
 * Finds the page on which a parallel starts. It parses the script result into rectangles against
 * the target view and tags each rectangle with the highlight. It then stores the first rectangle's
 * page index in the parallel and reports the parallel to the media overlay listener.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class ParallelStartCallback implements ValueCallback<String> {
    final EpubPageView bookView;
    private final EpubPageView target;
    private final Highlight highlight;
    private final Parallel parallel;

    ParallelStartCallback(EpubPageView epubPageView, EpubPageView target, Highlight highlight, Parallel parallel) {
        this.bookView = epubPageView;
        this.target = target;
        this.highlight = highlight;
        this.parallel = parallel;
    }
    
    public void handleParallel(String result) {
        EpubPageView.logDebug(bookView, "highlight result fetched " + result);
        try {
            if (result != null && !result.isEmpty()) {
                HighlightRectList rectList = new HighlightRectList(result, target, true);
                for (int i = 0; i < rectList.size(); i++) {
                    rectList.get(i).highlight = highlight;
                }
                // A null, empty or rectangle-free result leaves pageIndex unchanged and sends no
                // notification. Exceptions, including any from the listener, are only printed.
                if (rectList.size() != 0) {
                    int pageIndex = rectList.get(0).pageIndex;
                    parallel.pageIndex = pageIndex;
                    bookView.mediaOverlayListener.onParallelStarted(parallel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleParallel(value);
    }
}

/*
 * Runs after the paginated-mode delay and may capture a bitmap of the next chapter's first page
 * through the reader that its parent task holds.
 */
package com.syrevan.epub;

class CaptureFirstPageTask implements Runnable {
    final PaginatedModeDelayTask parent;
    final private SkyWebView webView;

    CaptureFirstPageTask(PaginatedModeDelayTask parent, SkyWebView webView) {
        this.parent = parent;
        this.webView = webView;
    }

    @Override
    public void run() {
        // Only capture first page for continuous curling
        if (this.webView.retryCount < 30 && parent.reader.isContinuousCurling() && parent.reader.isLandscape()) {
            // Reached only while retryCount is below 30 and the reader is in both continuous
            // curling and landscape; in every other case the task does nothing.
            parent.reader.captureBitmapFromFirstPageOfNextChapter(true);
        }
    }
}

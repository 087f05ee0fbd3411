package com.syrevan.epub;

import android.os.Handler;

// Marks the web view as paginated, then schedules the next-chapter capture
class PaginatedModeDelayTask implements Runnable {
    /**
     * Marks the web view paginated before the capture task runs, so the capture sees the finished
     * state.
     */
    final EpubPageView reader;
    final private SkyWebView webView;
    final private long delayMillis;

    PaginatedModeDelayTask(EpubPageView reader, SkyWebView webView, long delayTime) {
        this.reader = reader;
        this.webView = webView;
        this.delayMillis = delayTime;
    }

    @Override
    public void run() {
        // Both fields are set together so the flag and the load stage agree.
        webView.paginated = true;
        webView.loadStage = LoadStage.PAGINATED;

        // Capture first page of next chapter for continuous curl
        Handler handler = new Handler();
        Runnable task = new CaptureFirstPageTask(this, webView);
        // delayMillis comes from the creator and gives the capture a chance to run after layout
        // has settled.
        handler.postDelayed(task, delayMillis);
    }
}

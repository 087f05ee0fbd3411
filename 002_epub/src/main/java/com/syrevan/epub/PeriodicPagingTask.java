package com.syrevan.epub;

import android.os.Handler;

// Renders the current page if needed, then schedules the paging info retrieval
class PeriodicPagingTask implements Runnable {
    /**
     * Renders the current page once the reader is ready, then schedules the page-information update after the
     * given delay.
     */
    final EpubPageView reader;
    final private int delay;

    PeriodicPagingTask(EpubPageView reader, int delayTime) {
        this.reader = reader;
        this.delay = delayTime;
    }

    public void run() {
        // Rendering is skipped when a redraw is already pending or the reversed flag is set.
        if (reader.isReady && !reader.redrawPending && !reader.isReversed) {
            reader.renderBitmap(reader.currentPageIndex);
        }
        // The reversed flag is consumed here, so it only suppresses one render.
        reader.isReversed = false;

        Handler handler = new Handler();
        Runnable task = new PagingInfoTask(this);
        handler.postDelayed(task, delay);
    }
}

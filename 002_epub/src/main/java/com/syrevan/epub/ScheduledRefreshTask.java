/*
 * Runs processActivation and then preloadAdjacentPages on the Timer's own thread rather than the
 * UI thread.
 */
package com.syrevan.epub;

import java.util.TimerTask;

class ScheduledRefreshTask extends TimerTask {
    final EpubPageView reader;

    ScheduledRefreshTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.processActivation();
        reader.preloadAdjacentPages();
    }
}

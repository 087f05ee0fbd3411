/*
 * Finishes a layout pass after PostLayoutTask's delay. It notifies the page change, records the
 * load time, re-enables touch and refreshes the view order. It then starts follow-up work:
 * parallel page calculation, the chapter-loaded notice and global paging, each when its condition
 * holds.
 */
package com.syrevan.epub;

import android.os.Handler;

class PostLayoutFollowUpTask implements Runnable {
    final PostLayoutTask parent;

    PostLayoutFollowUpTask(PostLayoutTask parent) {
        this.parent = parent;
    }

    public void run() {
        parent.reader.notifyPageChanged();

        // Stored as wall-clock milliseconds on the web view that is current at this moment.
        parent.reader.currentWebView.lastLoadTime = System.currentTimeMillis();

        parent.reader.setTouchEnabled(true);

        // Runs only when anchorIndex equals 8; RefreshIfNotClosedTask handles every other value.
        if (parent.reader.anchorIndex == 8) {
            parent.reader.endTransition();
            parent.reader.resumeSelection();
        }

        parent.reader.shakeWebView();

        parent.reader.bringContentViewToFrontSlow();

        if (parent.reader.hasMediaOverlay) {
            // Parallel pages are calculated only for books with a media overlay.
            parent.reader.calcParallelPages();
        }
        if (parent.reader.pageMovedListener != null) {
            Handler handler = new Handler();
            Runnable task = new ChapterLoadedNotifyTask(this);
            handler.post(task);
        }

        // Global paging starts only when it is not running yet, global pagination is on, and a paging
        // listener exists.
        if (parent.reader.isPagingRunning == false) {
            if (parent.reader.globalPagination == true) {
                if (parent.reader.pagingListener != null) {
                    parent.reader.startPagingTask();
                }
            }
        }

        // Cleared last, after all the follow-up work above has been started.
        parent.reader.isAtBookStart = false;
    }
}

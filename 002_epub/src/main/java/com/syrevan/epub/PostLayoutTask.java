/*
 * Runs once a chapter's layout is done. It copies the first- and last-chapter flags to the curl
 * view, clears the page cache and the change flag, renders the current page, and unlocks rotation
 * when allowed. It then schedules PostLayoutFollowUpTask after a delay chosen from the loading and
 * transition state.
 */
package com.syrevan.epub;

import android.os.Handler;

// Post-layout task
class PostLayoutTask implements Runnable {
    final EpubPageView reader;

    PostLayoutTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        if (reader.isFirstChapter()) {
            reader.curlView.isFirstChapter = true;
        } else {
            reader.curlView.isFirstChapter = false;
        }

        if (reader.isLastChapter()) {
            reader.curlView.isLastChapter = true;
        } else {
            reader.curlView.isLastChapter = false;
        }

        if (reader.isPageChanging) {
            reader.isPageChanging = false;
        }

        if (reader.pageCache != null) {
            // The cache is cleared before rendering, so pages from the previous layout are not
            // reused.
            reader.pageCache.clear();
        }

        reader.prepareCurlPreviousBitmap();


        reader.renderBitmap(reader.currentPageIndex);

        // The rotation lock is released only when rotation is not locked and no paging runs.
        if ((reader.rotationLocked == false) && (reader.isPagingRunning == false)) {
            reader.unlockRotation();
        }

        reader.redrawPending = false;
        reader.isLastPage = false;

        int delayMillis = reader.animationDelayTime;
        if (reader.isLoadingChapter || reader.doublePagedFlag || reader.isLastPage) {
            delayMillis = reader.zoomDelayTime;
        }
        // Any transition other than Curl replaces the delay chosen above with 10 ms.
        if (reader.pageTransition != PageTransition.Curl) {
            delayMillis = 10;
        }
        // doublePagedFlag is cleared after it is read, so it affects only this one delay choice.
        reader.doublePagedFlag = false;
        Handler handler = new Handler();
        Runnable task = new PostLayoutFollowUpTask(this);
        handler.postDelayed(task, delayMillis);
    }
}

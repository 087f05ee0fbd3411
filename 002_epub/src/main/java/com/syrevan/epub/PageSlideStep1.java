/*
 * First of four timed slide steps. It moves the page by 0.2 of scrollFactor, then schedules step
 * two after 10 ms. Example: a scrollFactor of 100 gives a delta of 20.
 */
package com.syrevan.epub;

import android.os.Handler;

class PageSlideStep1 implements Runnable {
    final EpubPageView parent;

    PageSlideStep1(EpubPageView parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.systemMovePageByDelta((int) (0.2f * parent.scrollFactor));
        Handler handler = new Handler();
        Runnable task = new PageSlideStep2(this);
        handler.postDelayed(task, 10);
    }
}

/*
 * Second slide step. It moves by 0.4 of scrollFactor, which is 40 when scrollFactor is 100, then
 * schedules step three after 10 ms.
 */
package com.syrevan.epub;

import android.os.Handler;

class PageSlideStep2 implements Runnable {
    final PageSlideStep1 parent;

    PageSlideStep2(PageSlideStep1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.systemMovePageByDelta((int) (0.4f * parent.parent.scrollFactor));
        Handler handler = new Handler();
        Runnable task = new PageSlideStep3(this);
        handler.postDelayed(task, 10);
    }
}

/*
 * Third slide step. It moves by 0.6 of scrollFactor, reaching the reader three parent links up,
 * then schedules step four after 10 ms.
 */
package com.syrevan.epub;

import android.os.Handler;

class PageSlideStep3 implements Runnable {
    final PageSlideStep2 parent;

    PageSlideStep3(PageSlideStep2 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.parent.systemMovePageByDelta((int) (0.6f * parent.parent.parent.scrollFactor));
        Handler handler = new Handler();
        Runnable task = new PageSlideStep4(this);
        handler.postDelayed(task, 10);
    }
}

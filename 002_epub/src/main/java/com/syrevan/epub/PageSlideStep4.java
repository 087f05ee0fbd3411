/*
 * Last slide step. It moves by 0.8 of scrollFactor, then waits 25 ms, longer than the earlier
 * steps, before SlideFinishTask moves to the next page.
 */
package com.syrevan.epub;

import android.os.Handler;

class PageSlideStep4 implements Runnable {
    final PageSlideStep3 parent;

    PageSlideStep4(PageSlideStep3 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.parent.parent.systemMovePageByDelta((int) (0.8f * parent.parent.parent.parent.scrollFactor));
        Handler handler = new Handler();
        Runnable task = new SlideFinishTask(this);
        handler.postDelayed(task, 25);
    }
}

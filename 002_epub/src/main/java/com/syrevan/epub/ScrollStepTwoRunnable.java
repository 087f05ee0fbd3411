/*
 * Second step of the scroll chain. It reaches the page view through ScrollStepOneRunnable, moves
 * the page, and posts step three 10 ms later.
 */
package com.syrevan.epub;

import android.os.Handler;

class ScrollStepTwoRunnable implements Runnable {
    final ScrollStepOneRunnable parent;

    ScrollStepTwoRunnable(ScrollStepOneRunnable scrollStepOneRunnable) {
        this.parent = scrollStepOneRunnable;
    }

    @Override
    public void run() {
        // 40 percent of scrollFactor back; with 100 that is -40.
        this.parent.bookView.systemMovePageByDelta((int) (-this.parent.bookView.scrollFactor * 0.4f));
        new Handler().postDelayed(new ScrollStepThreeRunnable(this), 10L);
    }
}

/*
 * Third step of the scroll chain, reaching the page view through ScrollStepTwoRunnable and its
 * parent. After its move it posts step four 10 ms later, using a handler on the current thread's
 * looper.
 */
package com.syrevan.epub;

import android.os.Handler;

class ScrollStepThreeRunnable implements Runnable {
    final ScrollStepTwoRunnable parent;

    ScrollStepThreeRunnable(ScrollStepTwoRunnable scrollStepTwoRunnable) {
        this.parent = scrollStepTwoRunnable;
    }

    @Override
    public void run() {
        // 60 percent of scrollFactor back; with 100 that is -60.
        this.parent.parent.bookView.systemMovePageByDelta((int) (-this.parent.parent.bookView.scrollFactor * 0.6f));
        new Handler().postDelayed(new ScrollStepFourRunnable(this), 10L);
    }
}

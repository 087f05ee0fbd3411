package com.syrevan.epub;

import android.os.Handler;

/**
 * Second scroll step, at 40% of scrollFactor.
 */
class ScrollStepTwoRunnable implements Runnable {
    final ScrollStepOneRunnable parent;

    ScrollStepTwoRunnable(ScrollStepOneRunnable scrollStepOneRunnable) {
        this.parent = scrollStepOneRunnable;
    }

    @Override
    public void run() {
        // 0.4f widened to double, e.g. scrollFactor 100 gives -40.
        this.parent.bookView.systemMovePageByDelta((int) (-this.parent.bookView.scrollFactor * 0.4000000059604645));
        new Handler().postDelayed(new ScrollStepThreeRunnable(this), 10L);
    }
}

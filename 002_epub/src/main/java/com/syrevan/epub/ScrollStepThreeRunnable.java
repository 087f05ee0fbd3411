package com.syrevan.epub;

import android.os.Handler;

/**
 * Third scroll step, at 60% of scrollFactor.
 */
class ScrollStepThreeRunnable implements Runnable {
    final ScrollStepTwoRunnable parent;

    ScrollStepThreeRunnable(ScrollStepTwoRunnable scrollStepTwoRunnable) {
        this.parent = scrollStepTwoRunnable;
    }

    @Override
    public void run() {
        // 0.6f widened to double, e.g. scrollFactor 100 gives -60.
        this.parent.parent.bookView.systemMovePageByDelta((int) (-this.parent.parent.bookView.scrollFactor * 0.6000000238418579));
        new Handler().postDelayed(new ScrollStepFourRunnable(this), 10L);
    }
}

/*
 * Fourth step of the scroll chain, reaching the page view through three parents. After its move it
 * posts the end step 25 ms later, on a handler bound to the current thread's looper.
 */
package com.syrevan.epub;

import android.os.Handler;

class ScrollStepFourRunnable implements Runnable {
    final ScrollStepThreeRunnable parent;

    ScrollStepFourRunnable(ScrollStepThreeRunnable scrollStepThreeRunnable) {
        this.parent = scrollStepThreeRunnable;
    }

    @Override
    public void run() {
        // 80 percent of scrollFactor back; with 100 that is -80.
        this.parent.parent.parent.bookView.systemMovePageByDelta((int) (this.parent.parent.parent.bookView.scrollFactor * -0.8f));
        new Handler().postDelayed(new ScrollEndRunnable(this), 25L);
    }
}

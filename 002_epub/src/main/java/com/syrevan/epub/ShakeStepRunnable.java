/*
 * Third step of the shake chain. It calls shakeLayout on the page view two parents up, then posts
 * the final step after 4000 ms.
 */
package com.syrevan.epub;

import android.os.Handler;

class ShakeStepRunnable implements Runnable {
    final ShakeRepeatRunnable parent;

    ShakeStepRunnable(ShakeRepeatRunnable shakeRepeatRunnable) {
        this.parent = shakeRepeatRunnable;
    }

    @Override
    public void run() {
        this.parent.parent.bookView.shakeLayout();
        new Handler().postDelayed(new ShakeEndRunnable(this), 4000L);
    }
}

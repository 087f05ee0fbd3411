/*
 * Second step of the shake chain. It calls shakeLayout, then posts ShakeStepRunnable 4000 ms
 * later.
 */
package com.syrevan.epub;

import android.os.Handler;

class ShakeRepeatRunnable implements Runnable {
    final ShakeRunnable parent;

    ShakeRepeatRunnable(ShakeRunnable shakeRunnable) {
        this.parent = shakeRunnable;
    }

    @Override
    public void run() {
        this.parent.bookView.shakeLayout();
        new Handler().postDelayed(new ShakeStepRunnable(this), 4000L);
    }
}

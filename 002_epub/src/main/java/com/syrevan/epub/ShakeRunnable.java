/*
 * Starts a chain of four shakeLayout calls 4000 ms apart. The calls run in this runnable, then the
 * repeat, step and end runnables in turn.
 */
package com.syrevan.epub;

import android.os.Handler;

class ShakeRunnable implements Runnable {
    final EpubPageView bookView;

    ShakeRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        bookView.shakeLayout();
        new Handler().postDelayed(new ShakeRepeatRunnable(this), 4000L);
    }
}

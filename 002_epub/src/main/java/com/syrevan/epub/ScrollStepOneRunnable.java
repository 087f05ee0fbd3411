package com.syrevan.epub;

import android.os.Handler;

/**
 * First of four scroll steps, each moving 20% further back, 10 ms apart.
 */
class ScrollStepOneRunnable implements Runnable {
    final EpubPageView bookView;

    ScrollStepOneRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        // The literal is 0.2f widened to double, e.g. scrollFactor 100 gives -20.
        bookView.systemMovePageByDelta((int) (-bookView.scrollFactor * 0.20000000298023224));
        new Handler().postDelayed(new ScrollStepTwoRunnable(this), 10L);
    }
}

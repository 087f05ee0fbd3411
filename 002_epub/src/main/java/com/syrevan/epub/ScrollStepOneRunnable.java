/*
 * Starts a four-step scroll chain with steps posted 10 ms apart. Each step calls
 * systemMovePageByDelta with a larger negative share of scrollFactor: 20, 40, 60 and then 80
 * percent.
 */
package com.syrevan.epub;

import android.os.Handler;

class ScrollStepOneRunnable implements Runnable {
    final EpubPageView bookView;

    ScrollStepOneRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        // A scrollFactor of 100 moves the page back by 20 here.
        bookView.systemMovePageByDelta((int) (-bookView.scrollFactor * 0.2f));
        new Handler().postDelayed(new ScrollStepTwoRunnable(this), 10L);
    }
}

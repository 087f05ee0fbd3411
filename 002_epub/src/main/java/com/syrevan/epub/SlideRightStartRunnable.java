/*
 * Sends an up event at curlDragX and one third of the page view's height, then redraws the curl
 * view and posts the end step after 110 ms.
 */
package com.syrevan.epub;

import android.os.Handler;

class SlideRightStartRunnable implements Runnable {
    final EpubPageView bookView;

    SlideRightStartRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        bookView.sendUpEvent(bookView.curlDragX, bookView.getHeight() / 3);
        bookView.curlView.invalidate();
        new Handler().postDelayed(new SlideRightEndRunnable(this), 110L);
    }
}

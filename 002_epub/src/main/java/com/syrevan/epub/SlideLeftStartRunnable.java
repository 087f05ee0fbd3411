/*
 * Completes a left slide by sending an up event at the container width minus curlDragX, halfway
 * down the container. It then redraws the curl view and posts the end step 110 ms later.
 */
package com.syrevan.epub;

import android.os.Handler;

class SlideLeftStartRunnable implements Runnable {
    final EpubPageView bookView;

    SlideLeftStartRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        bookView.sendUpEvent(bookView.pageContainer.getWidth() - bookView.curlDragX, bookView.pageContainer.getHeight() / 2);
        bookView.curlView.invalidate();
        new Handler().postDelayed(new SlideLeftEndRunnable(this), 110L);
    }
}

/*
 * Sends the given web view a synthetic ACTION_UP at position 60,60, built by the reader; if
 * makeMotionEvent returns null, nothing is sent.
 */
package com.syrevan.epub;

import android.view.MotionEvent;

class SimulateTapTask implements Runnable {
    final EpubPageView reader;
    final private SkyWebView webView;

    SimulateTapTask(EpubPageView reader, SkyWebView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    public void run() {
        MotionEvent tapEvent = reader.makeMotionEvent(60, 60, MotionEvent.ACTION_UP);
        if (tapEvent != null) {
            this.webView.onTouchEvent(tapEvent);
        }
    }
}

/*
 * Sends a synthetic ACTION_UP at the stored coordinates to whichever web view is current when the
 * task runs. If the reader returns no event, nothing is sent.
 */
package com.syrevan.epub;

import android.view.MotionEvent;

class SimulateTouchTask implements Runnable {
    final private int touchX;
    final private int touchY;
    final EpubPageView reader;

    SimulateTouchTask(EpubPageView reader, int x, int y) {
        this.reader = reader;
        touchX = x;
        touchY = y;
    }

    public void run() {
        MotionEvent touchEvent = reader.makeMotionEvent(touchX, touchY, MotionEvent.ACTION_UP);
        if (touchEvent != null) {
            reader.currentWebView.onTouchEvent(touchEvent);
        }
    }
}

/*
 * Handler that chooses how to redraw on each message. On KitKat or later it schedules a front
 * redraw; on older versions it brings the content view to the front after a delay.
 */
package com.syrevan.epub;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

class OsVersionHandler extends Handler {
    final EpubPageView bookView;
    
    OsVersionHandler(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void handleMessage(Message message) {
        if (bookView.getOSVersion() >= Build.VERSION_CODES.KITKAT) {
            bookView.scheduleFrontRedraw();
        } else {
            bookView.bringContentViewToFrontDelayed();
        }
    }
}

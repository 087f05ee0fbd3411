/*
 * Handler that calls handleFirstLoad on the page view for each message it receives. The contents
 * of the message are ignored.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

class FirstLoadHandler extends Handler {
    final EpubPageView bookView;
    
    FirstLoadHandler(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void handleMessage(Message message) {
        bookView.handleFirstLoad();
    }
}

package com.syrevan.epub;

import android.os.Message;

import java.util.TimerTask;

/**
 * Timer task that sends an empty message to the first-load handler, moving work off the timer thread.
 */
class MessageTimerTask extends TimerTask {
    final EpubPageView bookView;
    
    MessageTimerTask(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        Message msg = new Message();
        bookView.firstLoadHandler.sendMessage(msg);
    }
}

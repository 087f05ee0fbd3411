package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/**
 * Any message, whatever its content, triggers the callback with the current parallelTask.
 */
class CallbackMessageHandler extends Handler {
    final EpubPageView reader;

    CallbackMessageHandler(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        // parallelTask is read when the message is handled, not when it is sent.
        reader.callback(reader.parallelTask);
    }
}

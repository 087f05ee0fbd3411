package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/**
 * Any message, whatever its content, shows the parallel that started (startedParallel).
 */
class CallbackMessageHandler extends Handler {
    final EpubPageView reader;

    CallbackMessageHandler(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        // startedParallel is read when the message is handled, not when it is sent.
        reader.showStartedParallel(reader.startedParallel);
    }
}

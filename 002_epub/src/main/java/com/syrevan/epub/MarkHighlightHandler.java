/*
 * Handler that marks the page view's parallelHighlight for any message. The field is read when the
 * message is handled, not when it is sent.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

class MarkHighlightHandler extends Handler {
    final EpubPageView bookView;

    MarkHighlightHandler(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void handleMessage(Message message) {
        bookView.markHighlight(bookView.parallelHighlight);
    }
}

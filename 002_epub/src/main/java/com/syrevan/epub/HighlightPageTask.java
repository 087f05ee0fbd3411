/*
 * Moves to the page holding the reader's pendingHighlight, as read at the moment the task runs.
 */
package com.syrevan.epub;

class HighlightPageTask implements Runnable {
    final EpubPageView reader;

    HighlightPageTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.gotoPageByHighlight(reader.pendingHighlight);
    }
}

/*
 * Retries navigation to the reader's pendingHighlight, reading that field when the task runs, not
 * when it is created.
 */
package com.syrevan.epub;

class HighlightPageRetryTask implements Runnable {
    final EpubPageView reader;

    HighlightPageRetryTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.gotoPageByHighlight(reader.pendingHighlight);
    }
}

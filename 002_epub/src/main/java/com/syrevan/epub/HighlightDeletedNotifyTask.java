/*
 * When the task runs, passes the highlight captured at construction to the reader's highlight
 * listener as deleted.
 */
package com.syrevan.epub;

class HighlightDeletedNotifyTask implements Runnable {
    final EpubPageView reader;
    final private Highlight highlight;

    HighlightDeletedNotifyTask(EpubPageView reader, Highlight highlight) {
        this.reader = reader;
        this.highlight = highlight;
    }

    public void run() {
        reader.highlightListener.onHighlightDeleted(highlight);
    }
}

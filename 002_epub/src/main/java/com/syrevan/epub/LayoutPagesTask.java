package com.syrevan.epub;

/**
 * Deferred jump to the final page.
 */
class LayoutPagesTask implements Runnable {
    final EpubPageView reader;

    LayoutPagesTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.showFinalPage();
    }
}

package com.syrevan.epub;

/**
 * Deferred call that refreshes the page view background.
 */
class DeferredAdTask implements Runnable {
    final EpubPageView reader;

    DeferredAdTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.updateBackground();
    }
}

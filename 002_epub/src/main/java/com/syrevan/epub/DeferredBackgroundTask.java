/*
 * Delays the reader's updateBackground call until this runnable is executed.
 */
package com.syrevan.epub;

class DeferredBackgroundTask implements Runnable {
    final EpubPageView reader;

    DeferredBackgroundTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.updateBackground();
    }
}

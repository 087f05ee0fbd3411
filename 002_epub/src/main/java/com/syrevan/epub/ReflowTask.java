/*
 * Calls shouldBeAsynchronous, discarding its result, then starts a chapter search on the reader.
 */
package com.syrevan.epub;

class ReflowTask implements Runnable {
    final EpubPageView reader;

    ReflowTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.shouldBeAsynchronous();
        reader.searchChapter();
    }
}

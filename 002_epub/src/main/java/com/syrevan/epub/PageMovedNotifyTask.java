/*
 * Reports the reader's page information, as it is when the task runs, to its page-moved listener.
 */
package com.syrevan.epub;

class PageMovedNotifyTask implements Runnable {
    final EpubPageView reader;

    PageMovedNotifyTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.pageMovedListener.onPageMoved(reader.pageInformation);
    }
}

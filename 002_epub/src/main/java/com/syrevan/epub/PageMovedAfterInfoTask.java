/*
 * Posted after synchronous page-text parsing; reports the updated page information to the reader's
 * page-moved listener.
 */
package com.syrevan.epub;

class PageMovedAfterInfoTask implements Runnable {
    final PagingInfoTask parent;

    PageMovedAfterInfoTask(PagingInfoTask parent) {
        this.parent = parent;
    }

    public void run() {
        parent.parent.reader.pageMovedListener.onPageMoved(parent.parent.reader.pageInformation);
    }
}

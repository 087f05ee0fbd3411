/*
 * Posted when neither text extraction nor TTS is on; reports the reader's page information to the
 * page-moved listener as it stands.
 */
package com.syrevan.epub;

class PageMovedFallbackTask implements Runnable {
    final PagingInfoTask parent;

    PageMovedFallbackTask(PagingInfoTask parent) {
        this.parent = parent;
    }

    public void run() {
        parent.parent.reader.pageMovedListener.onPageMoved(parent.parent.reader.pageInformation);
    }
}

/*
 * Tells the page-moved listener about the reader's page information, reaching the reader through
 * the callback and task chain.
 */
package com.syrevan.epub;

class PageInfoMovedTask implements Runnable {
    final PageInfoCallback parent;

    PageInfoMovedTask(PageInfoCallback parent) {
        this.parent = parent;
    }

    public void run() {
        parent.parent.parent.reader.pageMovedListener.onPageMoved(parent.parent.parent.reader.pageInformation);
    }
}

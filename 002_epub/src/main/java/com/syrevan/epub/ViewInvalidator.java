/*
 * Invalidates pageContainer when run. invalidate must be called on the UI thread, so this runnable
 * has to be posted there.
 */
package com.syrevan.epub;

class ViewInvalidator implements Runnable {
    final EpubPageView bookView;
    
    ViewInvalidator(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.pageContainer.invalidate();
    }
}

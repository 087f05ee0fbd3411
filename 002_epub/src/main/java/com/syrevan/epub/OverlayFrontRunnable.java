/*
 * Raises curlView above its siblings in pageContainer and clears isContentViewFront, the reverse
 * of ContentFrontRunnable.
 */
package com.syrevan.epub;

class OverlayFrontRunnable implements Runnable {
    final EpubPageView bookView;
    
    OverlayFrontRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.pageContainer.bringChildToFront(bookView.curlView);
        bookView.isContentViewFront = false;
        // Only when the web view version is below 44 are both the page view and the container
        // invalidated.
        if (bookView.getWebViewVersion() < 44) {
            bookView.invalidate();
            bookView.pageContainer.invalidate();
        }
    }
}

/*
 * Raises centerContainer above its siblings in pageContainer and records this in
 * isContentViewFront.
 */
package com.syrevan.epub;

class ContentFrontRunnable implements Runnable {
    final EpubPageView bookView;
    
    ContentFrontRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.pageContainer.bringChildToFront(bookView.centerContainer);
        bookView.isContentViewFront = true;
        // The container is invalidated explicitly only when getWebViewVersion returns less than
        // 44.
        if (bookView.getWebViewVersion() < 44 ) {
            bookView.pageContainer.invalidate();
        }
    }
}

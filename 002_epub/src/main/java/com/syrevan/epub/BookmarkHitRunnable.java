/*
 * Tells the bookmark listener that a bookmark was hit, passing the given page information.
 */
package com.syrevan.epub;

class BookmarkHitRunnable implements Runnable {
    final EpubPageView bookView;
    private final PageInformation pageInformation;
    private final boolean forward;
    
    BookmarkHitRunnable(EpubPageView epubPageView, PageInformation pageInformation, boolean z) {
        this.bookView = epubPageView;
        this.pageInformation = pageInformation;
        this.forward = z;
    }
    
    @Override
    public void run() {
        // The listener receives the negation of forward, so a runnable built with true reports
        // false.
        bookView.bookmarkListener.onBookmarkHit(pageInformation, !forward);
    }
}

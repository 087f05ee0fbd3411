package com.syrevan.epub;

/**
 * Finishes paging: page numbers are recalculated before the listener is called.
 */
class PagingFinishedRunnable implements Runnable {
    final EpubPageView bookView;

    PagingFinishedRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public void run() {
        // Returns at once unless isPagingRunning is set, and it is cleared below, so a second run
        // does nothing.
        if (!bookView.isPagingRunning) {
            return;
        }
        if (bookView.pagingListener != null) {
            bookView.recalcPageNumbersInBook();
            bookView.pagingListener.onPagingFinished(bookView.bookCode);
        }
        bookView.isPagingRunning = false;
        bookView.isChapterPaging = false;
        // Rotation is unlocked only when it was not locked by rotationLocked.
        if (!bookView.rotationLocked) {
            bookView.unlockRotation();
        }
    }
}

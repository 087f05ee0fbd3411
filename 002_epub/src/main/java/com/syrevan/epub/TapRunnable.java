package com.syrevan.epub;

/**
 * Reports a tap at the last touch point, converted to view coordinates.
 */
class TapRunnable implements Runnable {
    final EpubPageView bookView;
    
    TapRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onClick(bookView.convertX(bookView.lastSelectionStart), bookView.convertY(bookView.lastSelectionEnd));
    }
}

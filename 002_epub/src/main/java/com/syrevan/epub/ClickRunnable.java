/*
 * Reports a plain click to the click listener. The point is lastEventX and lastEventY, converted
 * through convertX and convertY when the runnable runs.
 */
package com.syrevan.epub;

class ClickRunnable implements Runnable {
    final EpubPageView bookView;
    
    ClickRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onClick(bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY));
    }
}

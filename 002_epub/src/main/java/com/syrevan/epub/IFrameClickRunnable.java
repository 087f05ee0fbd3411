/*
 * Reports an iframe click to the click listener with the frame URL. The touch point is converted
 * by convertX and convertY when the runnable runs.
 */
package com.syrevan.epub;

class IFrameClickRunnable implements Runnable {
    final EpubPageView bookView;
    private final String frameUrl;
    
    IFrameClickRunnable(EpubPageView epubPageView, String str) {
        this.bookView = epubPageView;
        this.frameUrl = str;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onIFrameClicked(bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY), frameUrl);
    }
}

/*
 * Reports a video click to the click listener with the video URL. The touch point is converted by
 * convertX and convertY when the runnable runs.
 */
package com.syrevan.epub;

class VideoClickRunnable implements Runnable {
    final EpubPageView bookView;
    private final String videoUrl;
    
    VideoClickRunnable(EpubPageView epubPageView, String str) {
        this.bookView = epubPageView;
        this.videoUrl = str;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onVideoClicked(bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY), videoUrl);
    }
}

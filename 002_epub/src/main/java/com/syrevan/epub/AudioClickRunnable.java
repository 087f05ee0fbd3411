/*
 * Reports an audio click to the click listener with the audio URL. The touch point is lastEventX
 * and lastEventY, converted by convertX and convertY when the runnable runs.
 */
package com.syrevan.epub;

class AudioClickRunnable implements Runnable {
    final EpubPageView bookView;
    private final String audioUrl;
    
    AudioClickRunnable(EpubPageView epubPageView, String str) {
        this.bookView = epubPageView;
        this.audioUrl = str;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onAudioClicked(bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY), audioUrl);
    }
}

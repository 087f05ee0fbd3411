/*
 * Reports an image click to the click listener with the image URL. The touch point is converted by
 * convertX and convertY when the runnable runs.
 */
package com.syrevan.epub;

class ImageClickRunnable implements Runnable {
    final EpubPageView bookView;
    private final String imageUrl;
    
    ImageClickRunnable(EpubPageView epubPageView, String str) {
        this.bookView = epubPageView;
        this.imageUrl = str;
    }
    
    @Override
    public void run() {
        bookView.clickListener.onImageClicked(bookView.convertX(bookView.lastEventX), bookView.convertY(bookView.lastEventY), imageUrl);
    }
}

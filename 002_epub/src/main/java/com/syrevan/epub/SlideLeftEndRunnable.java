/*
 * Ends a left slide 110 ms after it starts. It clears both animation flags, calls movedToLeft, and
 * only then turns animating off on the curl view.
 */
package com.syrevan.epub;

class SlideLeftEndRunnable implements Runnable {
    final SlideLeftStartRunnable parent;

    SlideLeftEndRunnable(SlideLeftStartRunnable slideLeftStartRunnable) {
        this.parent = slideLeftStartRunnable;
    }

    @Override
    public void run() {
        this.parent.bookView.isCurlAnimating = false;
        this.parent.bookView.curlView.isAnimating = false;
        this.parent.bookView.movedToLeft();
        this.parent.bookView.curlView.setAnimating(false);
    }
}

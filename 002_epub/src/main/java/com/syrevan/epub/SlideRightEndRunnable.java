/*
 * Ends a right slide 110 ms after it starts. It clears both animation flags, calls movedToRight,
 * and only then turns animating off on the curl view.
 */
package com.syrevan.epub;

class SlideRightEndRunnable implements Runnable {
    final SlideRightStartRunnable parent;

    SlideRightEndRunnable(SlideRightStartRunnable slideRightStartRunnable) {
        this.parent = slideRightStartRunnable;
    }

    @Override
    public void run() {
        this.parent.bookView.isCurlAnimating = false;
        this.parent.bookView.curlView.isAnimating = false;
        this.parent.bookView.movedToRight();
        this.parent.bookView.curlView.setAnimating(false);
    }
}

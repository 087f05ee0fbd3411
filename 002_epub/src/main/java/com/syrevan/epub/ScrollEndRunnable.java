/*
 * Last step of the scroll chain. It clears isSliding on the page view, reached through four
 * parents, and then moves to the previous page without a transition.
 */
package com.syrevan.epub;

class ScrollEndRunnable implements Runnable {
    final ScrollStepFourRunnable parent;

    ScrollEndRunnable(ScrollStepFourRunnable scrollStepFourRunnable) {
        this.parent = scrollStepFourRunnable;
    }

    @Override
    public void run() {
        this.parent.parent.parent.parent.bookView.isSliding = false;
        this.parent.parent.parent.parent.bookView.movePrevWithoutTransition();
    }
}

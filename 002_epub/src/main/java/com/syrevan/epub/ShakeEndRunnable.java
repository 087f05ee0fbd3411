/*
 * Final step of the shake chain, which calls shakeLayout on the page view reached through three
 * parents.
 */
package com.syrevan.epub;

class ShakeEndRunnable implements Runnable {
    final ShakeStepRunnable parent;

    ShakeEndRunnable(ShakeStepRunnable shakeStepRunnable) {
        this.parent = shakeStepRunnable;
    }

    @Override
    public void run() {
        this.parent.parent.parent.bookView.shakeLayout();
    }
}

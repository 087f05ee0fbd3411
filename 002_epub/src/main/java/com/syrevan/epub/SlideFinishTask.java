package com.syrevan.epub;

/**
 * Ends the slide chain by clearing the sliding flag and advancing the page.
 */
class SlideFinishTask implements Runnable {
    final PageSlideStep4 parent;

    SlideFinishTask(PageSlideStep4 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The flag is cleared before the move, so moveNextWithoutTransition does not see a slide still
        // running.
        parent.parent.parent.parent.parent.isSliding = false;
        parent.parent.parent.parent.parent.moveNextWithoutTransition();
    }
}

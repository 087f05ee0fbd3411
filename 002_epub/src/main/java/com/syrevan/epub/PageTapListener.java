/*
 * Turns taps on the outer edges of the touch overlay into page turns. It uses animated moves when
 * a transition is set and plain moves when the transition is None.
 */
package com.syrevan.epub;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tap zones: the left fifth of touchOverlay's width goes back, the right fifth goes forward.
 */
class PageTapListener implements View.OnTouchListener {
    final EpubPageView reader;

    PageTapListener(EpubPageView reader) {
        this.reader = reader;
    }

    public boolean onTouch(View view, final MotionEvent event) {
        // Without a loaded book, touches are ignored and left unhandled.
        if (this.reader.book == null) {
            return false;
        }
        int x = (int) event.getX();

        // Example: on a width of 1000, x below 200 goes back and x above 800 goes forward; taps in
        // between trigger nothing here. Both zones also need isNavigationAreaEnabled.
        if (x < this.reader.touchOverlay.getWidth() / 5) {
            if (this.reader.isNavigationAreaEnabled) {
                if (this.reader.pageTransition != PageTransition.None) {
                    this.reader.moveToPreviousPage();
                } else {
                    this.reader.movePrevWithoutTransition();
                }
            }
        }

        if (x > (int) (this.reader.touchOverlay.getWidth() * 0.8f)) {
            if (this.reader.isNavigationAreaEnabled) {
                if (this.reader.pageTransition != PageTransition.None) {
                    this.reader.moveToNextPage();
                } else {
                    this.reader.moveNextWithoutTransition();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still receives it even after a
        // page turn.
        return false;
    }
}

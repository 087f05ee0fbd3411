/*
 * Fits the given view to the page view's visible rectangle by passing its left, top, width and
 * height to setViewBounds. For example, a rectangle from 10,20 to 110,220 gives 10, 20, 100 and
 * 200.
 */
package com.syrevan.epub;

import android.graphics.Rect;
import android.view.View;

class ViewRectUpdater implements Runnable {
    final EpubPageView bookView;
    private final View view;
    
    ViewRectUpdater(EpubPageView epubPageView, View view) {
        this.bookView = epubPageView;
        this.view = view;
    }
    
    @Override
    public void run() {
        Rect rect = bookView.getVisibleRect();
        EpubPageView.setViewBounds(bookView, view, rect.left, rect.top, rect.width(), rect.height());
    }
}

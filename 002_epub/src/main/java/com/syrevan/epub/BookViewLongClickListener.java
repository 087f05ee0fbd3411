package com.syrevan.epub;

import android.view.View;

/**
 * Long-click listener for the page view that decides whether the platform's default long-click
 * handling runs.
 */
class BookViewLongClickListener implements View.OnLongClickListener {
    final EpubPageView bookView;

    BookViewLongClickListener(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false lets the default long-click handling run; true consumes the event.
        if (bookView.isLongClickEnabled) {
            // the web view selects the touched text, the page view then takes it over
            bookView.startSelection();
            return false;
        }
        return true;
    }
}

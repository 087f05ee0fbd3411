/*
 * Tells the selection listener that the selection changed to nothing, passing null for all three
 * arguments.
 */
package com.syrevan.epub;

class SelectionClearRunnable implements Runnable {
    final EpubPageView bookView;
    
    SelectionClearRunnable(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    @Override
    public void run() {
        bookView.selectionListener.selectionChanged( null, null, null);
    }
}

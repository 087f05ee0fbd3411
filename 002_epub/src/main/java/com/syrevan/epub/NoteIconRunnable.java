/*
 * Reports a tap on a highlight's note icon to the highlight listener. It does nothing if no
 * listener is set at the time it runs.
 */
package com.syrevan.epub;

class NoteIconRunnable implements Runnable {
    final EpubPageView bookView;
    private final Highlight highlight;

    NoteIconRunnable(EpubPageView epubPageView, Highlight highlight) {
        this.bookView = epubPageView;
        this.highlight = highlight;
    }

    @Override
    public void run() {
        if (bookView.highlightListener != null) {
            bookView.highlightListener.onNoteIconHit(highlight);
        }
    }
}

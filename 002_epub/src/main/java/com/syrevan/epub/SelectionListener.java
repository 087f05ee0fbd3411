package com.syrevan.epub;

import android.graphics.Rect;

/** Hears the text selection start, change, end and be cancelled. */
public interface SelectionListener {
	void selectionStarted(Highlight highlight, Rect startRect, Rect endRect);
	void selectionChanged(Highlight highlight, Rect startRect, Rect endRect);
	void selectionEnded(Highlight highlight, Rect startRect, Rect endRect);
	void selectionCancelled();

	/** The highlight layer's own reports while its handles are dragged (see EPubView). */
	default void selectionStarted() {
	}

	/**
	 * Empty defaults let a listener implement only the four methods above.
	 */
	default void selectionChanged() {
	}

	default void selectionEnded() {
	}
}

/*
 * Interface through which a reader gets a chapter's stored highlights and reports highlight
 * inserts, updates, deletions and taps on highlights or note icons.
 */
package com.syrevan.epub;

import android.graphics.Rect;

/** Stores and hears the highlights of a book. */
public interface HighlightListener {
	Highlights getHighlightsForChapter(int chapterIndex);
	void onHighlightInserted(Highlight highlight);
	void onHighlightUpdated(Highlight highlight);
	void onHighlightDeleted(Highlight highlight);
	void onHighlightHit(Highlight highlight, int x, int y, Rect startRect, Rect endRect);
	void onNoteIconHit(Highlight highlight);
}

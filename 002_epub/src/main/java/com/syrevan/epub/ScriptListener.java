package com.syrevan.epub;

/** Gives the style sheet the engine serves as skyepub.css for a chapter. */
public interface ScriptListener {
	/**
	 * Asked for each chapter, so the sheet may differ between chapters.
	 */
	String getStyleForChapter(int chapterIndex);
}

package com.syrevan.epub;

/** A highlighted or noted range of text in a chapter. */
public class Highlight {
	public int bookCode;
	public int code;
	public int chapterIndex;
	public int pageIndex;
	public int startIndex;
	public int startOffset;
	public int endIndex;
	public int endOffset;
	public int color;
	public int style;
	/**
	 * The text fields start empty rather than null.
	 */
	public String text = "";
	public String note = "";
	public String datetime = "";
	public boolean isNote;
	public boolean forSearch;
	public double pagePositionInBook;
}

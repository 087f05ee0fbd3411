package com.syrevan.epub;

/** The page count of one chapter for one font, size and screen. */
public class PagingInformation {
	public int bookCode;
	public int code;
	public int chapterIndex;
	/**
	 * The counted result; every other field names the layout it was counted for.
	 */
	public int numberOfPagesInChapter;
	public int fontSize;
	public int lineSpacing;
	public int width;
	public int height;
	public String fontName = "";
	public double horizontalGapRatio;
	public double verticalGapRatio;
	public boolean isPortrait;
	public boolean isDoublePagedForLandscape;
}

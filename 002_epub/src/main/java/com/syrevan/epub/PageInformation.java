package com.syrevan.epub;

/** Where the reader is: book, chapter, page and position. */
public class PageInformation {
	public int bookCode;
	public int code;
	public int chapterIndex;
	public int numberOfChaptersInBook;
	public int pageIndex;
	public int numberOfPagesInChapter;
	public double pagePositionInBook;
	public double pagePositionInChapter;
	/**
	 * The string fields start empty rather than null, so readers need no null check.
	 */
	public String datetime = "";
	public int firstCharacterOffsetInPage;
	public int textLengthInPage;
	public String pageDescription = "";
}

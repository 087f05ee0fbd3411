package com.syrevan.epub;

/** One hit of a search, or the summary of a chapter searched. */
public class SearchResult {
	public String text = "";
	public String nodeName = "";
	public String chapterTitle = "";
	public int uniqueIndex;
	public int startOffset;
	public int endOffset;
	public int chapterIndex;
	public int pageIndex;
	/**
	 * Numbered from 1, across the book and within the chapter, as SearchCallback counts.
	 */
	public int numberOfSearched;
	public int numberOfSearchedInChapter;
	public int numberOfPagesInChapter;
	public int numberOfChaptersInBook;
	public double pagePositionInChapter;
	public double pagePositionInBook;
}

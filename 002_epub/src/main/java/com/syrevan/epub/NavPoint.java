package com.syrevan.epub;

/** One entry of the table of contents. */
public class NavPoint {
	public String text = "";
	public String sourcePath = "";
	public String sourcePathWithHashLocation = "";
	public String hashLocation = "";
	public int depth;
	public int index;
	/**
	 * -1 means no chapter is set; depth and index start at 0.
	 */
	public int chapterIndex = -1;
}

package com.syrevan.epub;

/** One entry of the OPF spine; the app also stores it. */
public class ItemRef {
	/**
	 * The strings start empty rather than null, and the ints start at 0.
	 */
	public int bookCode;
	public int code;
	public int chapterIndex;
	public String idRef = "";
	public String href = "";
	public String fullPath = "";
	public String linear = "";
	public String mediaOverlayPath = "";
	public boolean hasMediaOverlay = false;
	public String title = "";
	public String text = "";
}

package com.syrevan.epub;

/** One item of the OPF manifest. */
public class Item {
	/**
	 * The strings start empty rather than null, and hasMediaOverlay starts false.
	 */
	public String identifier = "";
	public String href = "";
	public String mediaType = "";
	public String properties = "";
	public String mediaOverlayIdentifier = "";
	public boolean hasMediaOverlay = false;
}

package com.syrevan.epub;

/** How a reader turns its pages; the app stores the ordinal. */
public enum PageTransition {
	/**
	 * The app stores the ordinal, so new values go only at the end.
	 */
	None, Slide, Curl
}

package com.syrevan.epub;

import java.util.ArrayList;

/** The iBooks display options of a book. */
class DisplayOptionsHolder {
	/**
	 * Starts empty; a book with no display options keeps an empty list.
	 */
	ArrayList<DisplayPlatform> platforms = new ArrayList<DisplayPlatform>();
}

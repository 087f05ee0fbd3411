/*
 * Ordered list of Highlight objects, as a HighlightListener returns them for one chapter.
 */
package com.syrevan.epub;

import java.util.ArrayList;

/** A list of highlights. */
public class Highlights {
	private ArrayList<Highlight> highlights = new ArrayList<Highlight>();

	public void addHighlight(Highlight highlight) {
		highlights.add(highlight);
	}

	public Highlight getHighlight(int index) {
		// Valid indexes run from 0 to getSize()-1; any other index throws.
		return highlights.get(index);
	}

	public int getSize() {
		return highlights.size();
	}
}

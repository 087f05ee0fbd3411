/*
 * Table-of-contents entries kept in insertion order.
 */
package com.syrevan.epub;

import java.util.ArrayList;

/** The table of contents, in reading order. */
public class NavPoints {
	private ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();

	public void addNavPoint(NavPoint navPoint) {
		navPoints.add(navPoint);
	}

	public NavPoint getNavPoint(int index) {
		// Valid indexes run from 0 to getSize()-1; any other index throws.
		return navPoints.get(index);
	}

	public int getSize() {
		return navPoints.size();
	}
}

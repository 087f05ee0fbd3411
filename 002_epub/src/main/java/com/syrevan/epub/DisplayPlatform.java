package com.syrevan.epub;

import java.util.ArrayList;

/** The display options for one platform. */
public class DisplayPlatform {
	/**
	 * The name starts empty; options keep the order they were added in.
	 */
	public String name = "";
	public ArrayList<DisplayOption> options = new ArrayList<DisplayOption>();
}

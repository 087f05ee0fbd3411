/*
 * Holds shared constants: accepted image file extensions, an album name, and the grid's column
 * count and padding.
 */
package com.sy.book3;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
	
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
	
	public static final String PHOTO_ALBUM = "Books";
	
	public static final int NUM_OF_COLUMNS = 3;
	
	public static final int GRID_PADDING = 8;
	
}

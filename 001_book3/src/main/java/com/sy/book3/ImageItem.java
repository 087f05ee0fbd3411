package com.sy.book3;

import android.graphics.Bitmap;

/**
 * One app theme of the settings' theme grid: its picture and caption.
 */
public class ImageItem {
	Bitmap image;
	String title;

	public ImageItem(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}
}

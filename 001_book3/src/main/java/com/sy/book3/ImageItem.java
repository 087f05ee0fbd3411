package com.sy.book3;

import android.graphics.Bitmap;

/**
 * One app theme of the settings grid: its thumbnail and caption.
 */
public class ImageItem {
	/**
	 * Both values are kept as given, and nothing here checks them for null.
	 */
	private Bitmap image;
	private String title;

	public ImageItem(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}
}

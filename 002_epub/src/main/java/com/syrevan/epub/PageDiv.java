package com.syrevan.epub;

import android.graphics.Bitmap;

/**
 * One of the stacked divs of the container page: the pages its frames hold (-100 when empty), their
 * captured bitmaps for the curl and whether their highlights are drawn.
 */
class PageDiv {
	final ReaderView reader;
	int index;
	/**
	 * Page held by the left frame; -100 while that frame is empty.
	 */
	int leftPage;
	int rightPage;
	Bitmap leftBitmap;
	Bitmap rightBitmap;
	boolean leftDrawn;
	boolean rightDrawn;

	PageDiv(ReaderView reader) {
		this.reader = reader;
	}
}

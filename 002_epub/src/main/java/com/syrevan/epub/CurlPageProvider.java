package com.syrevan.epub;

import android.graphics.Bitmap;

/**
 * Gives the curl view its sheets. A sheet's index maps to page indexes the way syncCurlView maps
 * them back: in a spread sheet n shows page 2n-2 on its front and 2n-1 on its back, a single page
 * 2n-3 on both sides.
 */
class CurlPageProvider implements CurlPageSourceInterface {
	final ReaderView reader;

	CurlPageProvider(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public int getPageCount() {
		// Half the pages plus two sheets: 9 pages give 9 / 2 + 2 = 6 sheets.
		return reader.getTotalPageCount() / 2 + 2;
	}

	@Override
	public void drawCurlPage(CurlRenderer renderer, int width, int height, int index) {
		Bitmap front = null;
		Bitmap back = null;
		if (reader.transition == PageTransition.Curl) {
			if (reader.isDoublePaged()) {
				// Sheet 3 in a spread shows page 4 on its front and page 5 on its back.
				front = reader.getPageBitmap(index * 2 - 2);
				back = reader.getPageBitmap(index * 2 - 1);
			} else {
				// Sheet 3 with single pages shows page 3 on both sides.
				front = reader.getPageBitmap(index * 2 - 3);
				back = front;
			}
		}
		// A missing or recycled bitmap cannot be drawn; the back colour stands in for it.
		if (front != null && !front.isRecycled()) renderer.setTexture(front, 1);
		else renderer.setColor(reader.backColor, 1);
		if (back != null && !back.isRecycled()) renderer.setTexture(back, 2);
		else renderer.setColor(reader.backColor, 2);
	}
}

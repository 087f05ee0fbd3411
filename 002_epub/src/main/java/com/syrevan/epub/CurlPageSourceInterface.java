package com.syrevan.epub;

/** Gives the curl view its pages: how many there are, and the front/back of one of them. */
public interface CurlPageSourceInterface {
	int getPageCount();
	/**
	 * index is one sheet of the curl view; width and height give the size it is drawn at.
	 */
	void drawCurlPage(CurlRenderer renderer, int width, int height, int index);
}

package com.syrevan.epub;

/** Hears the curl view's page size change. */
public interface SizeChangeListener {
	/**
	 * Gets the new size of one curl page, width then height.
	 */
	void onPageSizeChanged(int pageWidth, int pageHeight);
}

package com.syrevan.epub;

/** Sets the curl view to one or two pages and to the reader's margins when its size changes. */
class CurlSizeObserver implements SizeChangeListener {
	final ReaderView reader;

	CurlSizeObserver(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void onPageSizeChanged(int pageWidth, int pageHeight) {
		// The size can change before the curl view exists; then there is nothing to set.
		if (reader.curlView == null) return;
		if (reader.isDoublePaged()) reader.curlView.setViewMode(2);
		else reader.curlView.setViewMode(1);
		reader.curlView.setMargins(reader.curlLeftMargin, reader.curlTopMargin, reader.curlRightMargin, reader.curlBottomMargin);
		// The factors are recalculated last, once the mode and margins are set.
		reader.calcGlFactors();
	}
}

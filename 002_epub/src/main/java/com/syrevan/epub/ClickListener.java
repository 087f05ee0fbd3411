package com.syrevan.epub;

/** Hears taps on a page and on its links and media. */
public interface ClickListener {
	/**
	 * A tap outside links and media; x and y are cut to whole pixels.
	 */
	void onClick(int x, int y);
	void onImageClicked(int x, int y, String src);
	void onLinkClicked(int x, int y, String href);
	void onLinkForLinearNoClicked(int x, int y, String href);
	void onIFrameClicked(int x, int y, String src);
	void onVideoClicked(int x, int y, String src);
	void onAudioClicked(int x, int y, String src);
}

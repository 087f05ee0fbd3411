package com.syrevan.epub;

import android.view.View;

/** Hears a video in a page enter and leave full screen. */
public interface VideoListener {
	/**
	 * Gets the full-screen view to show; the exit call carries none.
	 */
	void onVideoEntersFullScreen(View view);
	void onVideoExitsFromFullScreen();
}

package com.syrevan.epub;

import android.graphics.Bitmap;

/** Keeps the page thumbnails the fixed-layout reader captures in the background. */
public interface CacheListener {
	/**
	 * numberOfUncached pages are to be captured; onCachingFinished gives how many remain.
	 */
	void onCachingStarted(int numberOfUncached);
	void onCachingFinished(int numberOfRemaining);
	void onCached(int index, Bitmap bitmap, double progress);
	boolean cacheExist(int index);
	Bitmap getCachedBitmap(int index);
}

package com.syrevan.epub;

import android.content.Context;
import android.webkit.WebView;

/** A WebView of the reflowable engine, with what the engine keeps about the chapter it holds. */
public class SkyWebView extends WebView {
	/** Spine index of the chapter loaded. */
	int itemIndex = -1;
	/**
	 * Starts with no chapter: itemIndex -1 and stage NONE.
	 */
	LoadStage loadStage = LoadStage.NONE;
	boolean paginated;
	String chapterText = "";
	long lastLoadTime;
	int retryCount;

	public SkyWebView(Context context) {
		super(context);
	}
}

package com.syrevan.epub;

import android.content.Context;
import android.webkit.WebView;

/** An off-screen web view that loads one page so it can be drawn into a thumbnail. */
public class WebViewForCapture extends WebView {
	int chapterIndex = -1;
	boolean loading;

	public WebViewForCapture(Context context) {
		super(context);
	}

	@Override
	public void loadUrl(String url) {
		// Busy from the moment a load starts; only reset() frees it again.
		loading = true;
		super.loadUrl(url);
	}

	/** Free while it holds no page waiting to be captured. */
	public boolean isAvailable() {
		return !loading;
	}

	public void reset() {
		loading = false;
	}
}

package com.syrevan.epub;

import android.webkit.WebView;

/** Hears the fixed-layout reader's web views. */
public interface WebViewListener {
	/** A capture view has drawn its page. */
	void processCapture(WebView webView);
	boolean isDoublePaged();
}

package com.syrevan.epub;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The fixed-layout reader's web view client: a capture view is drawn once its page has loaded, a chapter
 * loaded for search gets the page script and is searched.
 */
final class FixedWebViewClient extends WebViewClient {
	final ReaderView reader;
	WebViewListener listener;

	FixedWebViewClient(ReaderView reader) {
		this.reader = reader;
	}

	void setListener(WebViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// the page gets delayTimeForCapture to draw before the listener captures it
		if (listener != null && view instanceof WebViewForCapture && !url.startsWith("about:")) {
			// The finished view travels as the message's obj, so the handler captures that view.
			// Pages whose URL starts with about: are never captured.
			reader.renderHandler.sendMessageDelayed(
					reader.renderHandler.obtainMessage(RenderHandler.CAPTURE, view), reader.delayTimeForCapture);
		} else if (view == reader.searchWebView && url.endsWith("-search")) {
			// the script has delayTimeForSearch to load; if it has not, the search is tried again later
			view.evaluateJavascript("(function(){var s=document.createElement('script');s.src='fixedScript.js';document.head.appendChild(s);})()", null);
			// A search load's URL ends in -search, which HttpServer drops before serving. The
			// retry runs on the view's thread after the delay.
			view.postDelayed(new SearchRetryRunnable(reader), reader.delayTimeForSearch);
		}
	}
}

package com.syrevan.epub;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The fixed-layout reader's web view client: a capture view is drawn once its page has loaded. */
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
			reader.renderHandler.sendMessageDelayed(
					reader.renderHandler.obtainMessage(RenderHandler.CAPTURE, view), reader.delayTimeForCapture);
		}
	}
}

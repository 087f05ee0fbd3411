package com.syrevan.epub;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The fixed-layout reader's chrome client: page alerts are confirmed without a dialog. */
final class FixedChromeClient extends WebChromeClient {
	final ReaderView reader;

	FixedChromeClient(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Confirming the result and returning true tells the WebView the alert is handled, so no
		// dialog shows and the page script goes on.
		result.confirm();
		return true;
	}
}

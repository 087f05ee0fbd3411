package com.syrevan.epub;

import android.webkit.ValueCallback;

/** Callback for container-page scripts whose result is not needed. */
class JsResultCallback implements ValueCallback<String> {
	final ReaderView reader;

	JsResultCallback(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void onReceiveValue(String value) {
	}
}

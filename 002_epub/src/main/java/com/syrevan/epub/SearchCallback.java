package com.syrevan.epub;

import android.webkit.ValueCallback;

/** Receives the search hits of one chapter. */
class SearchCallback implements ValueCallback<String> {
	final ReaderView reader;

	SearchCallback(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void onReceiveValue(String value) {
	}
}

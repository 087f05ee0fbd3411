package com.syrevan.epub;

import android.graphics.Rect;
import android.webkit.ValueCallback;

/** Receives the selection the page reports after a long click. */
class LongClickCallback implements ValueCallback<String> {
	final ReaderView reader;
	final Rect rect1;
	final Rect rect2;

	LongClickCallback(ReaderView reader, Rect rect1, Rect rect2) {
		this.reader = reader;
		this.rect1 = rect1;
		this.rect2 = rect2;
	}

	@Override
	public void onReceiveValue(String value) {
	}
}

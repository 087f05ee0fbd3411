package com.syrevan.epub;

import android.webkit.ValueCallback;

/** Receives the selection to be made a highlight of the given colour. */
class SelectionCallback implements ValueCallback<String> {
	final ReaderView reader;
	final int color;
	final String colorString;
	final boolean isLeft;

	SelectionCallback(ReaderView reader, int color, String colorString, boolean isLeft) {
		this.reader = reader;
		this.color = color;
		this.colorString = colorString;
		this.isLeft = isLeft;
	}

	@Override
	public void onReceiveValue(String value) {
	}
}

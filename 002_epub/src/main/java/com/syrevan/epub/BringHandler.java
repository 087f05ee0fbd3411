package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/** Swaps the curl view and the web view on the UI thread. */
class BringHandler extends Handler {
	final ReaderView reader;

	BringHandler(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message message) {
		// Any message swaps the views; its fields are never looked at.
		reader.toggleBrings();
	}
}

package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/** Receives the local servers' messages on the UI thread. */
class ServerHandler extends Handler {
	final ReaderView reader;

	ServerHandler(ReaderView reader) {
		this.reader = reader;
	}

	/**
	 * Every message is received and dropped.
	 */
	@Override
	public void handleMessage(Message message) {
	}
}

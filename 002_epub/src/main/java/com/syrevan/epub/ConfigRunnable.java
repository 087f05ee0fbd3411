package com.syrevan.epub;

/** Starts the rotation once the new configuration is laid out. */
class ConfigRunnable implements Runnable {
	final ReaderView reader;

	ConfigRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Run from a post, so the views already have their new sizes.
		reader.startRotation();
	}
}

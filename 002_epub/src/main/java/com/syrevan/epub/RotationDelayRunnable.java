package com.syrevan.epub;

/** Rebuilds the pages for the new orientation. */
class RotationDelayRunnable implements Runnable {
	final ReaderView reader;

	RotationDelayRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Cleared first, so the rotation counts as finished during the reload.
		reader.configChanging = false;
		reader.reloadForRotation();
	}
}

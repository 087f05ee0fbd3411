package com.syrevan.epub;

/** Loads the container page once the reader has its size. */
class InitRunnable implements Runnable {
	final ReaderView reader;

	InitRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.reloadBook();
		// initialized is set only after reloadBook returns, so a throw leaves it false.
		reader.initialized = true;
	}
}

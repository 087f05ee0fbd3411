package com.syrevan.epub;

/** Brings the web view and the control view over the curl view; the reader is ready. */
class FrontRunnable implements Runnable {
	final ReaderView reader;

	FrontRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// The control view is raised last, so it stays above the web view.
		reader.bringChildToFront(reader.webView);
		reader.bringChildToFront(reader.fixedControlView);
		reader.state = State.NORMAL;
		reader.curlOnTop = true;
	}
}

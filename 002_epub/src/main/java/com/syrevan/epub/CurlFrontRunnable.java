package com.syrevan.epub;

/** Brings the curl view and the control view over the web view. */
class CurlFrontRunnable implements Runnable {
	final ReaderView reader;

	CurlFrontRunnable(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		reader.bringChildToFront(reader.curlView);
		reader.bringChildToFront(reader.fixedControlView);
		// The control view's areas follow the web view's rect and scale as they are now.
		reader.fixedControlView.updateLayout(reader.getWebViewRect(), reader.webView.getScale(), false);
		reader.postInvalidate();
		reader.curlOnTop = false;
	}
}

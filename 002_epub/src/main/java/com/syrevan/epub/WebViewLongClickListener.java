package com.syrevan.epub;

import android.view.View;

/** Long clicks on the reader's web view: the web view selects the touched text, the reader then asks for it. */
class WebViewLongClickListener implements View.OnLongClickListener {
	final ReaderView reader;

	WebViewLongClickListener(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public boolean onLongClick(View view) {
		// Started first; the reader asks for the selection once the web view has made it.
		reader.processLongClickStarted();
		// not consumed, so the web view still makes its own selection
		return false;
	}
}

package com.syrevan.epub;

import android.view.View;

/** Long clicks on the reader's web view. */
class WebViewLongClickListener implements View.OnLongClickListener {
	final ReaderView reader;

	WebViewLongClickListener(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public boolean onLongClick(View view) {
		return false;
	}
}

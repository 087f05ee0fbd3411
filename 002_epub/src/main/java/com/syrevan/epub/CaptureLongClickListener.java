package com.syrevan.epub;

import android.view.View;

/** Swallows long clicks on a capture view. */
class CaptureLongClickListener implements View.OnLongClickListener {
	final ReaderView reader;

	CaptureLongClickListener(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long click, so no default long-click action follows.
		return true;
	}
}

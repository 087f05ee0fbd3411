package com.syrevan.epub;

import android.os.Handler;
import android.os.Looper;

/** BookInformation's handler for its local server, on the UI thread whichever thread loads the book. */
class UiHandler2 extends Handler {
	final BookInformation information;

	UiHandler2(BookInformation information) {
		super(Looper.getMainLooper());
		this.information = information;
	}
}

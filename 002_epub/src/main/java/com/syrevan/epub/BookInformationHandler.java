package com.syrevan.epub;

import android.os.Handler;
import android.os.Looper;

/** BookInformation's handler for its local server, on the UI thread whichever thread loads the book. */
class BookInformationHandler extends Handler {
	final BookInformation information;

	BookInformationHandler(BookInformation information) {
		// The main looper puts every message on the UI thread, whatever thread builds this
		// handler.
		super(Looper.getMainLooper());
		this.information = information;
	}
}

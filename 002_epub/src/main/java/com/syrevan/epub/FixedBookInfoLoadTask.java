package com.syrevan.epub;

import android.os.AsyncTask;

/**
 * Reads the fixed-layout book's table of contents and its chapter titles off the UI thread, unless
 * parsing the book already read them.
 */
class FixedBookInfoLoadTask extends AsyncTask<Void, Void, Void> {
	final ReaderView reader;

	FixedBookInfoLoadTask(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// An empty navMap means parsing has not read the contents; otherwise nothing is read
			// twice.
			if (reader.book.navMap.getSize() == 0) {
				reader.book.parseNCX();
				reader.book.assignChapterTitles();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

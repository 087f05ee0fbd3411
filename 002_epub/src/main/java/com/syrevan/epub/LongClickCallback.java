package com.syrevan.epub;

import android.graphics.Rect;
import android.webkit.ValueCallback;

import org.json.JSONTokener;

/** Receives the selection the page reports after a long click. */
class LongClickCallback implements ValueCallback<String> {
	final ReaderView reader;
	final Rect startRect;
	final Rect endRect;

	LongClickCallback(ReaderView reader, Rect startRect, Rect endRect) {
		this.reader = reader;
		this.startRect = startRect;
		this.endRect = endRect;
	}

	@Override
	public void onReceiveValue(String value) {
		// Start and end fire together with the same rectangles. Without a listener, the selection
		// is still set.
		if (!readSelection(reader, value) || reader.selectionListener == null) return;
		reader.selectionListener.selectionStarted(reader.highlightSelection, startRect, endRect);
		reader.selectionListener.selectionEnded(reader.highlightSelection, startRect, endRect);
	}

	/** Makes the page's answer the reader's selection; false when nothing is selected or it can't be read. */
	static boolean readSelection(ReaderView reader, String value) {
		// null: nothing is selected
		if (value == null || value.equals("null")) return false;
		try {
			// The page answers with a JSON string literal, so the tokener unquotes it before it is
			// set.
			reader.setSelectionFromString((String) new JSONTokener(value).nextValue());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

package com.syrevan.epub;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The stream a cover image is decoded from. */
class BitmapStream extends FilterInputStream {
	/**
	 * Reads pass straight through to the wrapped stream.
	 */
	BitmapStream(InputStream in) {
		super(in);
	}
}

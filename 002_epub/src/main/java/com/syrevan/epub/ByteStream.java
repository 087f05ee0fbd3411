package com.syrevan.epub;

import java.io.ByteArrayOutputStream;

/** An in-memory output stream; a compressed page bitmap is written into it. */
class ByteStream extends ByteArrayOutputStream {
	/**
	 * A copy of the bytes written so far; later writes don't change it.
	 */
	byte[] toBytes() {
		return toByteArray();
	}
}

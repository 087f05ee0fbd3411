/*
 * Reads a whole InputStream into a byte array; the local server uses it for book entries.
 */
package com.syrevan.epub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
class IOUtils {
	/** Reads the stream to its end. */
	static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		// read returns -1 only at the end of the stream, and the stream is left open for the
		// caller to close.
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		return out.toByteArray();
	}
}

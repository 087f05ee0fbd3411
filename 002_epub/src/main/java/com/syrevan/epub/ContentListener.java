package com.syrevan.epub;

import java.io.InputStream;

/** Serves the files of an unzipped book: contentPath is the book's folder, filename a path in it. */
public interface ContentListener {
	/**
	 * All four name one file by the same folder and path pair.
	 */
	long getLength(String contentPath, String filename);
	boolean isExists(String contentPath, String filename);
	long getLastModified(String contentPath, String filename);
	InputStream getInputStream(String contentPath, String filename);
}

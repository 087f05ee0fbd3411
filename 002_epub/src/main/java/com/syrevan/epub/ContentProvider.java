package com.syrevan.epub;

import java.io.IOException;
import java.io.InputStream;

/** Serves the entries of a packed book: contentPath is the book's folder (base directory + "/" + book name without .epub), entryPath a path inside the .epub. */
public interface ContentProvider {
	/** The entry's content, or null when the book has no such entry. */
	InputStream getInputStream(String contentPath, String entryPath) throws IOException;
}

package com.sy.book3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SyUtility {
	/**
	 * "/a/books/sb0000042.epub" gives "/a/books/sb0000042"; a name without an extension is kept.
	 */
	public static String removeExtention(String path) {
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf('/')) return path;
		return path.substring(0, dot);
	}

	/**
	 * Moves a file, copying it when from and to lie on different volumes (the public Download
	 * folder and the app's own). An existing file at to is replaced.
	 */
	public static boolean moveFile(String from, String to) {
		try {
			Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

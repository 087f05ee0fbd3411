package com.syrevan.epub;

/** Gives the key that decrypts an encrypted entry of a book. */
public interface KeyListener {
	Book getBook();
	/**
	 * Asked for each encrypted entry, with the entry's path, content name and uuid.
	 */
	String getKeyForEncryptedData(String encFilePath, String contentName, String uuid);
}

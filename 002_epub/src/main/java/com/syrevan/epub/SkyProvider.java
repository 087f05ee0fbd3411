package com.syrevan.epub;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves a book's entries straight from its .epub, found as <book folder>/<name>.epub (the app's layout)
 * or next to the folder. Entries that META-INF/encryption.xml lists are decrypted with the key the
 * KeyListener gives (its UTF-8 bytes) and the XML-Encryption block cipher the entry names (AES or
 * Triple DES, CBC or GCM, the IV ahead of the cipher text); everything else, META-INF too, is served as it is.
 */
public class SkyProvider implements ContentProvider {
	Book book;
	KeyListener keyListener;
	Context context;

	public SkyProvider() {
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public InputStream getInputStream(String contentPath, String entryPath) throws IOException {
		File folder = new File(contentPath);
		String epubName = folder.getName() + ".epub";
		File epub = new File(folder, epubName);
		// App layout first, books/sb0000001/sb0000001.epub; otherwise books/sb0000001.epub beside
		// the folder.
		if (!epub.exists()) epub = new File(folder.getParentFile(), epubName);
		// No epub in either place gives null, not an exception.
		if (!epub.exists()) return null;
		ZipFile zip = new ZipFile(epub);
		try {
			ZipEntry entry = zip.getEntry(entryPath);
			if (entry == null) return null;
			// Read whole into memory, since the zip is closed before the stream is returned.
			byte[] data = IOUtils.toByteArray(zip.getInputStream(entry));
			// A book set on the provider wins over the key listener's book.
			Book encrypted = book != null ? book : (keyListener != null ? keyListener.getBook() : null);
			if (encrypted != null && encrypted.encryption != null) {
				for (EncryptedData encryptedData : encrypted.encryption.dataList) {
					// Only entries whose cipher reference equals the entry path exactly are
					// decrypted.
					if (encryptedData.cipherData != null && entryPath.equals(encryptedData.cipherData.reference)) {
						data = decrypt(data, entryPath, encryptedData, encrypted);
					}
				}
			}
			return new ByteArrayInputStream(data);
		} finally {
			zip.close();
		}
	}

	/** Fails with an IOException when there is no key or the data doesn't decrypt with it. */
	byte[] decrypt(byte[] data, String entryPath, EncryptedData encryptedData, Book book) throws IOException {
		String key = keyListener == null ? null : keyListener.getKeyForEncryptedData(entryPath, book.fileName, book.encryption.uuid);
		if (key == null) throw new IOException("no key for " + entryPath);
		String algorithm = encryptedData.method.algorithm;
		// Any algorithm naming tripledes means DESede; every other one is taken as AES.
		String name = algorithm.contains("tripledes") ? "DESede" : "AES";
		boolean gcm = algorithm.endsWith("-gcm");
		try {
			Cipher cipher = Cipher.getInstance(name + (gcm ? "/GCM/NoPadding" : "/CBC/ISO10126Padding"));
			// GCM takes a 12-byte IV; CBC an IV one block long, 16 bytes for AES, 8 for Triple
			// DES.
			int ivLength = gcm ? 12 : cipher.getBlockSize();
			// The key string's UTF-8 bytes are the key itself, so 16 ASCII characters give
			// AES-128.
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), name);
			if (gcm) cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, data, 0, ivLength));
			else cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, ivLength));
			// The cipher text starts right after the IV; with GCM its last 16 bytes are the tag
			// checked here.
			return cipher.doFinal(data, ivLength, data.length - ivLength);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot decrypt " + entryPath + " (" + algorithm + ")", e);
		}
	}
}

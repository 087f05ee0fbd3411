/*
 * Builds one small EPUB as an ordered map of entry names to bytes and writes it either as a zip or
 * as loose files. It also holds helpers the tests share: encrypting text in the form SkyProvider
 * decrypts, waiting for queued AsyncTasks, fetching a URL, a ContentListener over a folder and a
 * KeyListener whose key can be swapped.
 */
package com.syrevan.epub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small EPUB for the tests (the app's reader tests too): two chapters (the second AES-128-CBC encrypted with KEY, with a SMIL media overlay of
 * three parallels), an NCX and a 40x60 PNG cover.
 */
public class EpubFixture {
	public static final String KEY = "0123456789abcdef";
	public static final String SECRET = "Second chapter, encrypted";

	public static Map<String, byte[]> entries() throws Exception {
		// LinkedHashMap keeps insertion order, so mimetype is written as the zip's first entry, as
		// EPUB expects.
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("mimetype", "application/epub+zip".getBytes());
		entries.put("META-INF/container.xml", ("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\""
				+ " media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes());
		// The list names only OEBPS/ch2.xhtml, with the aes128-cbc method that SkyProvider maps to
		// AES in CBC mode; the uuid is handed to the key listener.
		entries.put("META-INF/encryption.xml", ("<encryption uuid=\"urn:uuid:42\"><EncryptedData><EncryptionMethod"
				+ " Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/><CipherData><CipherReference"
				+ " URI=\"OEBPS/ch2.xhtml\"/></CipherData></EncryptedData></encryption>").getBytes());
		entries.put("OEBPS/content.opf", ("<package><metadata><dc:title>Alice in Test</dc:title><dc:creator>L. Carroll</dc:creator>"
				+ "<meta name=\"cover\" content=\"cover-img\"/></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"s2\"/>"
				+ "<item id=\"s2\" href=\"ch2.smil\" media-type=\"application/smil+xml\"/>"
				+ "<item id=\"cover-img\" href=\"images/cover.png\" media-type=\"image/png\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>").getBytes());
		entries.put("OEBPS/toc.ncx", ("<ncx><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"ch2.xhtml#top\"/></navPoint>"
				+ "</navMap></ncx>").getBytes());
		// The second parallel sits in a nested seq, and the clip times mix seconds, clock and
		// millisecond forms, so parsing must handle each form.
		entries.put("OEBPS/ch2.smil", ("<smil><body><seq><par><text src=\"ch2.xhtml#p1\"/><audio src=\"audio/ch2.mp3\" clipBegin=\"0.5s\" clipEnd=\"1.5s\"/></par>"
				+ "<seq><par><text src=\"ch2.xhtml#p2\"/><audio src=\"audio/ch2.mp3\" clipBegin=\"1.5s\" clipEnd=\"2s\"/></par></seq>"
				+ "<par><text src=\"ch2.xhtml#p3\"/><audio src=\"audio/ch2.mp3\" clipBegin=\"0:00:03\" clipEnd=\"3500ms\"/></par></seq></body></smil>").getBytes());
		entries.put("OEBPS/ch1.xhtml", "<html><body>First chapter</body></html>".getBytes());
		// Only ch2 is stored encrypted; every other entry is plain bytes.
		entries.put("OEBPS/ch2.xhtml", encrypt("<html><body>" + SECRET + "</body></html>"));
		// A solid red bitmap compressed to PNG gives a real image whose size the cover tests can
		// decode.
		Bitmap cover = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		entries.put("OEBPS/images/cover.png", png.toByteArray());
		return entries;
	}

	/** The text AES-128-CBC encrypted with KEY, its IV first. */
	static byte[] encrypt(String text) throws Exception {
		// ISO 10126 unpadding, which SkyProvider uses, reads only the last byte's count, so the
		// PKCS5 padding written here unpads to the same text.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The 16-byte IV goes ahead of the cipher text; SkyProvider reads it back with the AES
		// block size, also 16, as its length.
		byte[] iv = "initial vector16".getBytes();
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		encrypted.write(iv);
		encrypted.write(cipher.doFinal(text.getBytes()));
		return encrypted.toByteArray();
	}

	static void writeEpub(File epub) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub));
		for (Map.Entry<String, byte[]> entry : entries().entrySet()) {
			zip.putNextEntry(new ZipEntry(entry.getKey()));
			zip.write(entry.getValue());
		}
		// Closing the stream finishes the last entry and writes the zip's central directory.
		zip.close();
	}

	static void writeFolder(File folder) throws Exception {
		for (Map.Entry<String, byte[]> entry : entries().entrySet()) {
			File file = new File(folder, entry.getKey());
			// mkdirs makes each entry's folders, such as META-INF and OEBPS/images, before the
			// file is written.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(entry.getValue());
			out.close();
		}
	}

	/** Waits until the AsyncTasks started so far (they run one after another) have finished. */
	static void waitForTasks() throws Exception {
		// A no-op task joins the end of the serial queue, so once it completes, every task queued
		// before it has run; the wait is capped at 20 seconds.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(20, TimeUnit.SECONDS);
	}

	/** The body of a 200 answer, otherwise the status code. */
	public static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 is returned as its number, such as "404" or "500", so tests
		// can compare bodies and failures alike.
		if (connection.getResponseCode() != 200) return String.valueOf(connection.getResponseCode());
		return new String(IOUtils.toByteArray(connection.getInputStream()), "UTF-8");
	}

	/** Serves an unzipped book from disk, as the app's ContentHandler does. */
	static class FolderListener implements ContentListener {
		/**
		 * Each method joins contentPath and filename into one file on disk.
		 */
		public long getLength(String contentPath, String filename) {
			return new File(contentPath, filename).length();
		}

		public boolean isExists(String contentPath, String filename) {
			return new File(contentPath, filename).isFile();
		}

		public long getLastModified(String contentPath, String filename) {
			return new File(contentPath, filename).lastModified();
		}

		public InputStream getInputStream(String contentPath, String filename) {
			try {
				return new FileInputStream(new File(contentPath, filename));
			} catch (IOException e) {
				// A missing or unreadable file gives null rather than an exception.
				return null;
			}
		}
	}

	/** Gives whatever key it holds. */
	static class Keys implements KeyListener {
		/**
		 * Tests set another key or null to make decryption fail.
		 */
		String key = KEY;

		/**
		 * No book comes from here, so SkyProvider must be given the book itself to see its
		 * encryption list.
		 */
		public Book getBook() {
			return null;
		}

		public String getKeyForEncryptedData(String encFilePath, String contentName, String uuid) {
			return key;
		}
	}
}

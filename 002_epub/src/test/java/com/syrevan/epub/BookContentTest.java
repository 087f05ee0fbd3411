/*
 * Robolectric tests of book reading. They read a book's information, table of contents and cover
 * from a packed .epub through SkyProvider, or from an unzipped folder through a ContentListener.
 * They also read XML whose multi-byte characters span read boundaries. Last, the local HttpServer
 * serves entries decrypted, refused, missing, ignored or built in.
 */
package com.syrevan.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap compress and decode real images, which the fixture's cover and
 * the size checks here need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class BookContentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** As LocalService.getBookInformation does, with the nav map on: books/<name>/<name>.epub. */
	@Test
	public void readsInformationTocAndCoverFromEpubThroughSkyProvider() throws Exception {
		File base = tmp.newFolder("books");
		File folder = new File(base, "sb0000001");
		folder.mkdir();
		// The .epub sits in a folder of the same name, the first place SkyProvider looks for it.
		EpubFixture.writeEpub(new File(folder, "sb0000001.epub"));
		// The cover file does not exist yet; the work makeInformation starts is expected to write
		// it before the asserts decode it.
		File cover = new File(folder, "sb0000001.jpg");
		BookInformation bi = new BookInformation();
		SkyProvider contentProvider = new SkyProvider();
		bi.setFileName("sb0000001.epub");
		bi.setBaseDirectory(base.getPath());
		bi.setContentProvider(contentProvider);
		bi.setCoverPath(cover.getPath());
		bi.setParseNavMapEnabled(true);
		// The provider needs the book to find its encryption list before ch2.xhtml can be
		// decrypted.
		contentProvider.setBook(bi.getBook());
		contentProvider.setKeyListener(new EpubFixture.Keys());
		bi.makeInformation();
		// makeInformation's work runs on AsyncTasks, so the asserts wait until the serial queue
		// has run past it.
		EpubFixture.waitForTasks();

		assertEquals("Alice in Test", bi.title);
		assertEquals("L. Carroll", bi.creator);
		Book book = bi.getBook();
		assertEquals(2, book.spine.size());
		// Spine paths resolve against the book's folder and the OPF's OEBPS directory.
		assertTrue(((ItemRef) book.spine.get(1)).fullPath.endsWith("/sb0000001/OEBPS/ch2.xhtml"));
		assertEquals(2, bi.getNavPoints().getSize());
		assertEquals("Chapter Two", bi.getNavPoints().getNavPoint(1).text);
		// The nav point's source ch2.xhtml#top still maps to spine index 1.
		assertEquals(1, bi.getNavPoints().getNavPoint(1).chapterIndex);
		assertEquals("Chapter Two", book.getChapterTitle(1));
		byte[] jpeg = IOUtils.toByteArray(new FileInputStream(cover));
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The saved cover keeps the fixture image's 40x60 size.
		assertEquals(40, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());
	}

	@Test
	public void readsInformationFromUnzippedFolderThroughContentListener() throws Exception {
		File base = tmp.newFolder("books");
		EpubFixture.writeFolder(new File(base, "alice"));
		// a book that marks its cover only in the manifest
		File opf = new File(base, "alice/OEBPS/content.opf");
		// Without the cover meta, only the manifest item is left to mark the cover, and coverItem
		// must still come out as cover-img.
		Files.write(opf.toPath(), new String(Files.readAllBytes(opf.toPath())).replace("<meta name=\"cover\" content=\"cover-img\"/>", "").getBytes());
		// This constructor makes the information before it returns, so the asserts follow with no
		// task wait.
		BookInformation bi = new BookInformation("alice.epub", base.getPath() + "/", new EpubFixture.FolderListener(), true);

		assertEquals("Alice in Test", bi.title);
		assertEquals(2, bi.getBook().spine.size());
		assertEquals("Chapter One", bi.getNavPoints().getNavPoint(0).text);
		assertEquals("cover-img", bi.getBook().coverItem.identifier);
	}

	/** Multi-byte text that crosses the 4096-byte reads comes back whole. */
	@Test
	public void readsXmlWhoseCharactersCrossTheReads() throws Exception {
		File file = tmp.newFile("title.xml");
		// Each of these characters takes 3 bytes in UTF-8, so with the 3-byte tag first, character
		// 1364 fills bytes 4095 to 4097 and straddles the first 4096-byte read.
		String xml = "<t>" + "책".repeat(2000) + "</t>";
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		assertEquals(xml, new Book().getXML(file.getPath()));
	}

	@Test
	public void serverAnswersFromEpubDecryptingWithTheListenersKey() throws Exception {
		File base = tmp.newFolder("books");
		EpubFixture.writeEpub(new File(base, "alice.epub"));
		SkyProvider provider = new SkyProvider();
		EpubFixture.Keys keys = new EpubFixture.Keys();
		provider.setKeyListener(keys);
		// A random port keeps this server clear of the reader's own ports.
		int port = Setting.getRandomPort();
		HttpServer server = new HttpServer(port, null, base.getPath(), provider, new ConnectionListener() {
			public void connectionRequested(String path) {
			}

			public String getBuiltInContent(String path) {
				return path.equals("/blank.html") ? "<html>built in</html>" : "";
			}

			public Book getBook() {
				return null;
			}

			public boolean isIgnored(String path) {
				return path.endsWith(".xhtml") && path.contains("ignored");
			}
		}, true);
		server.start();
		try {
			Book book = new Book();
			book.fileName = "alice.epub";
			book.baseDirectory = base.getPath();
			// The book is set on the provider so that the entry listed in encryption.xml gets
			// decrypted.
			provider.setBook(book);
			book.parseXML(port);
			String root = "http://localhost:" + port + "/alice/OEBPS/";

			// The served paths carry a -normal or -search suffix and still resolve to the entry;
			// ch1 is not in the encryption list and comes back as stored.
			assertEquals("<html><body>First chapter</body></html>", EpubFixture.fetch(root + "ch1.xhtml-normal"));
			// The listener's default KEY decrypts ch2.
			assertEquals("<html><body>" + EpubFixture.SECRET + "</body></html>", EpubFixture.fetch(root + "ch2.xhtml-search"));
			// A wrong key makes decryption fail, and the IOException reaches the client as status
			// 500.
			keys.key = "fedcba9876543210";
			assertEquals("500", EpubFixture.fetch(root + "ch2.xhtml"));
			// With no key the provider throws before decrypting, again giving 500.
			keys.key = null;
			assertEquals("500", EpubFixture.fetch(root + "ch2.xhtml"));
			assertEquals("404", EpubFixture.fetch(root + "missing.xhtml"));
			// An ignored path gets a 200 answer with an empty body, not the entry.
			assertEquals("", EpubFixture.fetch(root + "ignored.xhtml"));
			// /blank.html comes from getBuiltInContent, not from the book.
			assertEquals("<html>built in</html>", EpubFixture.fetch("http://localhost:" + port + "/blank.html"));
		} finally {
			server.stop();
		}
	}
}

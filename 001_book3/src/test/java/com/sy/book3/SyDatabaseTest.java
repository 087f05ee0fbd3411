/*
 * Checks SyDatabase through the application's instance: startup folders and settings, shelf
 * listing with sort and search, bookmarks, highlights, categories, stored keys, reading statistics
 * and expired books. setUp takes the application and its database for each test. book inserts a
 * book and returns the code found by its URL, titles turns a list into its titles for one-line
 * comparison, and day formats a date some days from now in the expiry format.
 */
package com.sy.book3;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.PageInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SyDatabaseTest {
	SyApplication app;
	SyDatabase sd;

	@Before
	public void setUp() {
		app = (SyApplication) RuntimeEnvironment.getApplication();
		sd = app.sd;
	}

	int book(String title, String author, String userShelf, String category, boolean downloaded, String expiredate) {
		BookInformation b = new BookInformation();
		b.title = title;
		b.creator = author;
		b.userCategoryCode = userShelf;
		b.categoryCode = category;
		b.isDownloaded = downloaded;
		b.expiredate = expiredate;
		// The URL is made from the title, so titles within one test must be unique for
		// getBookCodeByUrl to find the right book.
		b.url = "http://127.0.0.1/" + title;
		sd.insertBook(b);
		return sd.getBookCodeByUrl(b.url);
	}

	static ArrayList<String> titles(ArrayList<BookInformation> list) {
		ArrayList<String> t = new ArrayList<String>();
		for (BookInformation b : list) t.add(b.title);
		return t;
	}

	static String day(long offsetDays) {
		// offsetDays * 86400000L is in long: day(-1) is the date 24 hours back, day(0) today.
		return new SimpleDateFormat(GeneralUtil.EXPIRE_DATE_FORMAT).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	@Test
	public void startMakesFoldersAndSettingRowWhichIsSaved() {
		for (String dir : new String[] { "books", "covers", "downloads" })
			assertTrue(new File(app.getFilesDir(), "sybook/" + dir).isDirectory());
		SySetting s = app.setting;
		assertEquals(1, s.apptheme);
		assertEquals("900000000", s.categoryCode);
		assertEquals(4, s.fontSize);
		assertEquals("내 서재", app.getCurrentCategoryName());
		s.apptheme = 7;
		s.doublePaged = true;
		app.saveSetting();
		String id = sd.fetchDeviceID();
		// A new SyDatabase over the same application reads the saved row, which shows the change
		// was written and the device ID kept.
		s = new SyDatabase(app).fetchSetting();
		assertEquals(7, s.apptheme);
		assertTrue(s.doublePaged);
		assertEquals(id, s.deviceID);
	}

	@Test
	public void booksPerShelfSortedSearchedAndLastRead() {
		int bee = book("Bee", "Cid", "900000000", "100", true, "");
		book("Ant", "Dan", "900000000", "100", true, "");
		book("Cow", "Ada", "900000000", "100", true, "");
		book("Cow two", "Ada", "900000123", "100", true, "");
		book("Cow new", "Ada", "900000000", "200", false, "");
		// Inserted as Bee, Ant, Cow: mode 0 lists them newest first, mode 1 by title, mode 2 by
		// author (Ada, Cid, Dan); Cow two sits on another shelf, and Cow new, not downloaded, is
		// left out.
		assertEquals("[Cow, Ant, Bee]", titles(sd.fetchBookInformations(0, "", "900000000")).toString());
		assertEquals("[Ant, Bee, Cow]", titles(sd.fetchBookInformations(1, "", "900000000")).toString());
		assertEquals("[Cow, Bee, Ant]", titles(sd.fetchBookInformations(2, "", "900000000")).toString());
		// Search text matches a title or an author, only within the given shelf code.
		assertEquals("[Cow]", titles(sd.fetchBookInformations(1, "Cow", "900000000")).toString());
		assertEquals("[Cow two]", titles(sd.fetchBookInformations(1, "Ada", "900000123")).toString());
		// Passing category code 200 lists the undownloaded Cow new.
		assertEquals("[Cow new]", titles(sd.fetchBookInformations(1, "Cow", "200")).toString());

		sd.updatePosition(bee, 0.5);
		// Mode 3 puts the book with the latest read update first.
		assertEquals("Bee", sd.fetchBookInformations(3, "", "900000000").get(0).title);
		BookInformation last = sd.fetchLastReadBookInformation();
		assertEquals("Bee", last.title);
		assertEquals(0.5, last.position, 0);
	}

	@Test
	public void bookmarkTogglesWithinHalfAPage() {
		PageInformation pi = new PageInformation();
		pi.bookCode = 1;
		pi.chapterIndex = 2;
		pi.numberOfPagesInChapter = 20;
		// With 20 pages in the chapter a page spans 0.05 of it, so half a page is 0.025.
		pi.pagePositionInChapter = 0.40;
		sd.toggleBookmark(pi);
		assertEquals(1, sd.fetchBookmarks(0).size());
		assertFalse(sd.fetchBookmarks(0).get(0).datetime.isEmpty());
		pi.pagePositionInChapter = 0.43;
		// 0.43 is 0.03 from the stored 0.40, more than half a page: not bookmarked.
		assertFalse(sd.isBookmarked(pi));
		pi.pagePositionInChapter = 0.42;
		// 0.42 is 0.02 away, within half a page, so it matches and the next toggle removes that
		// bookmark.
		assertTrue(sd.isBookmarked(pi));
		sd.toggleBookmark(pi);
		assertEquals(0, sd.fetchBookmarks(1).size());
	}

	@Test
	public void highlightStoredAndFetchedPerChapter() {
		// Two highlights in one book, chapters 3 and 4, so fetching per chapter has to pick out
		// one.
		for (int chapter = 3; chapter <= 4; chapter++) {
			Highlight h = new Highlight();
			h.bookCode = 1;
			h.chapterIndex = chapter;
			h.startIndex = 5;
			h.endIndex = 6;
			h.endOffset = 12;
			h.color = 0xFFEEE68E;
			h.text = "text " + chapter;
			h.pagePositionInBook = 0.25;
			sd.insertHighlight(h);
		}
		Highlight h = sd.fetchHighlights(1, 3).getHighlight(0);
		assertEquals(1, sd.fetchHighlights(1, 3).getSize());
		assertEquals("text 3", h.text);
		assertEquals(12, h.endOffset);
		h.color = 0xFFDAF4A0;
		sd.updateHighlight(h);
		assertEquals(0xFFDAF4A0, sd.fetchHighlights(1, 3).getHighlight(0).color);
		assertEquals(0.25, sd.fetchAllHighlights(0).getHighlight(1).pagePositionInBook, 0);
		sd.deleteHighlight(h);
		assertEquals(0, sd.fetchHighlights(1, 3).getSize());
		// Deleting the chapter 3 highlight leaves only the chapter 4 one.
		assertEquals(1, sd.fetchAllHighlights(1).getSize());
	}

	@Test
	public void categoryCreatedRenamedReorderedAndDeleted() {
		Category novels = new Category(), poems = new Category();
		novels.setName("Novels");
		poems.setName("Poems");
		for (Category c : new Category[] { novels, poems }) {
			c.setUserId(sd.fetchUserId());
			// The -100 code set before insert is replaced: novels.getCode() later finds the stored
			// category.
			c.setCode("-100");
			c.setSequence(c == novels ? 0 : 1);
			sd.insertCategory(c);
			assertTrue(c.isUserCategory() && !c.isUserBaseCategory());
		}
		ArrayList<Category> cats = sd.fetchAllUserCategories();
		// The base shelf lists first, then user shelves by sequence.
		assertEquals("내 서재", cats.get(0).getName());
		assertEquals("Novels", cats.get(1).getName());
		cats.get(1).setSequence(1);
		// Swapping the two sequences and saving reverses their order in the next fetch.
		cats.get(2).setSequence(0);
		sd.updateCategory(cats.get(1));
		sd.updateCategory(cats.get(2));
		Category renamed = sd.fetchCategory(novels.getCode());
		renamed.setName("Stories");
		sd.updateCategory(renamed);
		cats = sd.fetchAllUserCategories();
		assertEquals("Poems", cats.get(1).getName());
		assertEquals("Stories", cats.get(2).getName());
		// The name check ignores case: stories matches Stories.
		assertTrue(sd.userCategoryNameExists("stories"));

		int code = book("Moby", "Mel", novels.getCode(), "100", true, "");
		sd.deleteCategory(novels.getCode());
		assertEquals(2, sd.fetchAllUserCategories().size());
		// Deleting a shelf moves its books to the base shelf 900000000, leaving 2 categories.
		assertEquals("900000000", sd.fetchBookInformation(code).userCategoryCode);
	}

	@Test
	public void keyIsStoredEncrypted() {
		sd.insertKey("urn-1", "content-key");
		Cursor c = sd.query("SELECT * FROM Key");
		c.moveToFirst();
		// Column 1 holds the stored key, which differs from the plain value; fetchKey returns the
		// plain value.
		assertNotEquals("content-key", c.getString(1));
		assertEquals("content-key", sd.fetchKey("urn-1"));
		// An unknown URN gives an empty string, not null.
		assertEquals("", sd.fetchKey("urn-2"));
	}

	@Test
	public void statisticsTotalsAndHoursOfTwoSessions() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Sessions begun 150 and 200 minutes ago with 10 and 20 pages: 2 sessions, 30 pages, and
		// 350 minutes counted as 5 hours.
		int[] minutes = { 150, 200 };
		for (int i = 0; i < 2; i++) {
			Statistic s = sd.getStatistic(sd.insertStatistics(new Statistic()));
			s.setStartTime(f.format(new Date(System.currentTimeMillis() - minutes[i] * 60000L)));
			s.setPagesRead(10 * (i + 1));
			sd.updateStatistics(s);
		}
		assertEquals(2, (int) sd.getTotalSessions());
		assertEquals(30, (int) sd.getTotalPages());
		assertEquals(5, (int) sd.getTotalHoursBooksRead());
	}

	@Test
	public void expiredBookRefusedAndLongExpiredRemoved() {
		int expired = book("Old", "A", "900000000", "100", false, day(-1));
		// A book whose expiry date is today counts as not yet expired.
		int valid = book("New", "A", "900000000", "100", false, day(0));
		int gone = book("Gone", "A", "900000000", "100", true, day(-40));
		// The book's folder under the storage directory's books folder is created so that its
		// removal can be checked.
		File dir = new File(SySetting.getStorageDirectory() + "/books/" + sd.getDirNameByBookCode(gone));
		dir.mkdirs();
		assertTrue(GeneralUtil.isExpired(sd.fetchBookInformation(expired)));
		assertFalse(GeneralUtil.isExpired(sd.fetchBookInformation(valid)));
		// An empty shelf code lists books from every shelf, newest first, and leaves out the book
		// 40 days past its expiry.
		assertEquals("[New, Old]", titles(sd.fetchBookInformations(0, "", "")).toString());
		// By this point the long-expired book's row and folder have both been removed.
		assertNull(sd.fetchBookInformation(gone));
		assertFalse(dir.exists());
	}
}

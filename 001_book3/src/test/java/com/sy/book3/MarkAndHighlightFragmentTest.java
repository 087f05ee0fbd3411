/*
 * Robolectric tests fill the database with books, bookmarks and highlights, then check the rows
 * the marks fragment lists on its two tabs and which activity a tap on a row starts. signIn stores
 * a user before each test, and addBook, mark and highlight insert the records. open places the
 * fragment in a plain activity's MainLayout with commitNow, so its views exist right away, and it
 * sets list. text and tap then read from or click the children of list. The bookmark tab is shown
 * first, and clicking a tab view refills list.
 */
package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sy.book3.slidingmenu.layout.MainLayout;
import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.PageInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MarkAndHighlightFragmentTest {
	/**
	 * These fields are set by signIn and open. text and tap read list, so open must run before
	 * them.
	 */
	SyDatabase sd;
	FragmentActivity activity;
	ViewGroup list;

	@Before
	public void signIn() {
		sd = ((SyApplication) RuntimeEnvironment.getApplication()).sd;
		User user = new User();
		user.setName("reader");
		// Only a name is set on the user stored before each test.
		sd.insertUser(user);
	}

	int addBook(String title, boolean fixed, String expiredate) {
		BookInformation book = new BookInformation();
		book.title = title;
		book.fileName = title + ".epub";
		book.isFixedLayout = fixed;
		book.expiredate = expiredate;
		sd.insertBook(book);
		// The book is read back by title to learn the code the database assigned, so the titles
		// within a test must differ.
		return sd.fetchBookInformations(0, title, "").get(0).bookCode;
	}

	void mark(int bookCode, int chapter, double position) {
		PageInformation pi = new PageInformation();
		pi.bookCode = bookCode; pi.chapterIndex = chapter; pi.pagePositionInBook = position;
		sd.insertBookmark(pi);
	}

	void highlight(int bookCode, int chapter, String text, int color, double position) {
		Highlight h = new Highlight();
		h.bookCode = bookCode; h.chapterIndex = chapter; h.text = text; h.color = color; h.pagePositionInBook = position;
		sd.insertHighlight(h);
	}

	// the screen as the menu opens it: in MainLayout's content frame
	View open() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainLayout mainLayout = (MainLayout) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
		activity.setContentView(mainLayout);
		// The fragment gets the application context rather than the activity. commitNow runs the
		// transaction synchronously, so the next lines can already find list and the tab.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_main_content_fragment,
				new MarkAndHighlightFragment(activity.getApplicationContext(), mainLayout)).commitNow();
		list = activity.findViewById(R.id.highlight);
		return activity.findViewById(R.id.tabHighlight);
	}

	String text(int row, int id) {
		TextView t = list.getChildAt(row).findViewById(id);
		// Null stands for a field that is not visible, whether gone or invisible, so the tests can
		// assert that it is hidden.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	Intent tap(int row) {
		list.getChildAt(row).performClick();
		// getNextStartedActivity returns null when the tap started nothing, and the expiry test
		// relies on that.
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void bothTabsListTheirRows() {
		int book = addBook("Moby", false, null);
		mark(book, 2, 0.3);
		highlight(book, 4, "Call me Ishmael", 0xFFDAF4A0, 0.5);
		View tabHighlight = open();

		assertEquals(1, list.getChildCount());
		assertEquals("Moby", text(0, R.id.booktitle));
		// The bookmark tab is shown first. Its row carries the chapter label but hides the
		// highlight text.
		assertEquals("챕터 2", text(0, R.id.chapter));
		assertNull(text(0, R.id.highlightText));
		// The row shows the datetime string exactly as stored.
		assertEquals(sd.fetchBookmarks(0).get(0).datetime, text(0, R.id.dateTime));

		tabHighlight.performClick();
		assertEquals(1, list.getChildCount());
		assertEquals("Call me Ishmael", text(0, R.id.highlightText));
		assertEquals("챕터 4", text(0, R.id.chapter));
		assertEquals(sd.fetchAllHighlights(0).getHighlight(0).datetime, text(0, R.id.dateTime));
		ImageView box = list.getChildAt(0).findViewById(R.id.shighlight);
		// The highlight's colour selects its box drawable, and this colour gives greenbox2x.
		assertEquals(R.drawable.greenbox2x, shadowOf(box.getBackground()).getCreatedFromResId());
		// Highlight rows hide the bookmark marker.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.sbookmarked).getVisibility());

		// Switching back refills the list with bookmark rows.
		activity.findViewById(R.id.tabBookmark).performClick();
		assertEquals("챕터 2", text(0, R.id.chapter));
	}

	@Test
	public void screenRestoredBySystemOpensTheMenu() {
		LocalServiceTest.bind((SyApplication) RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MarkAndHighlightFragment marks = new MarkAndHighlightFragment();	// as the system restores it
		main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_fragment, marks).commitNow();
		// A fragment built with no arguments still reaches MainActivity's layout: a click on its
		// view with id 1001 opens the menu.
		marks.getView().findViewById(1001).performClick();
		assertTrue(main.mainLayout.isMenuShown());
	}

	@Test
	public void emptyTabsSaySo() {
		View tabHighlight = open();
		String none = activity.getString(R.string.nomarkdata);
		// An empty tab shows a single row whose first child holds the no-data message.
		assertEquals(none, ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
		tabHighlight.performClick();
		assertEquals(none, ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void tapOpensTheReaderAtTheMark() {
		// Vogue is fixed layout with an expiry far ahead, so the two books differ only in the
		// reader they open.
		int book = addBook("Moby", false, null), magazine = addBook("Vogue", true, "29991231");
		mark(book, 1, 0.2);
		highlight(book, 3, "whale", 0xFFEEE68E, 0.4);
		highlight(magazine, 5, "cover", 0xFFF9B6D6, 0.7);
		View tabHighlight = open();

		// Tapping a bookmark opens the reflowable reader at the bookmark's position.
		Intent i = tap(0);
		assertEquals(BookViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0.2, i.getDoubleExtra("extraPosition", -1), 0);

		tabHighlight.performClick();
		i = tap(0);
		assertEquals(BookViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(book, i.getIntExtra("BOOKCODE", 0));
		assertEquals(0.4, i.getDoubleExtra("extraPosition", -1), 0);
		// Row 1 is the magazine's highlight, and a fixed-layout book opens MagazineActivity
		// instead.
		i = tap(1);
		assertEquals(MagazineActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(magazine, i.getIntExtra("BOOKCODE", 0));
		assertEquals(0.7, i.getDoubleExtra("extraPosition", -1), 0);
	}

	@Test
	public void expiredBookIsRefused() {
		// two days past its expiry: refused, not yet deleted by the shelf listing (30 days)
		String past = new SimpleDateFormat(GeneralUtil.EXPIRE_DATE_FORMAT).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
		// The date is formatted with the app's own expiry pattern and set two days before now.
		int book = addBook("Old", false, past);
		mark(book, 1, 0.2);
		highlight(book, 1, "gone", 0xFFACC9F6, 0.3);
		View tabHighlight = open();

		// An expired book starts no activity and shows a toast instead.
		assertNull(tap(0));
		assertEquals("기간이 만료되었습니다.", ShadowToast.getTextOfLatestToast());
		tabHighlight.performClick();
		// Resetting ensures the next assertion cannot pass on the toast from the first tap.
		ShadowToast.reset();
		assertNull(tap(0));
		assertEquals("기간이 만료되었습니다.", ShadowToast.getTextOfLatestToast());
	}
}

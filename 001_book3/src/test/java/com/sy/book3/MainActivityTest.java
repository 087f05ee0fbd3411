/*
 * Robolectric tests of MainActivity's screens: the splash's hand-off, the storage permission
 * request, the menu rows for signed-out and signed-in users, the shelf's shelf choice, sort order
 * and search, and opening books in their reader. State is built directly in app.sd: signing in is
 * just a User row, and books are inserted rows. MainActivity is then started with LocalService
 * bound through LocalServiceTest.bind. The helpers reach the shelf's grid and controls by child
 * position in the fragment's view tree, so a layout change that moves these views breaks the
 * helpers. No BookStoreServer runs here.
 */
package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.syrevan.epub.BookInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	SyApplication app() {
		return (SyApplication) RuntimeEnvironment.getApplication();
	}

	MainActivity start() {
		// Bind first, so the activity's bindService gets the service.
		LocalServiceTest.bind(app());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the activity posted while starting, such as loading the shelf.
		shadowOf(getMainLooper()).idle();
		shadowOf(main).clearNextStartedActivities();	// the permission request of onStart
		return main;
	}

	void signIn() {
		// Call this before start(), because the menu reads the user when the activity is built.
		User user = new User();
		user.setName("reader");
		user.setUserId("reader");
		user.setPassword("pw");
		app().sd.insertUser(user);
	}

	/**
	 * Titles beginning "Fixed" make fixed-layout books.
	 */
	int addBook(String title, String shelf, String category, boolean downloaded, String expiredate) {
		BookInformation book = new BookInformation();
		book.title = title;
		book.creator = "author " + title;
		book.fileName = title + ".epub";
		book.isDownloaded = downloaded;
		book.isFixedLayout = title.startsWith("Fixed");
		// Every lastRead has the same prefix and ends with the title, so sorting by lastRead,
		// newest first, orders books by title descending: Banana before Apple, and Reflow, Fixed,
		// Expired.
		book.lastRead = "2024-01-01 " + title;
		book.userCategoryCode = shelf;
		book.categoryCode = category;
		book.expiredate = expiredate;
		app().sd.insertBook(book);
		// The new code is read back by searching for the title, so the titles within one test have
		// to be distinct.
		return app().sd.fetchBookInformations(0, title, "").get(0).bookCode;
	}

	// what a tap left on the screen: the alert's message, or the screen shown (and a notice page's mode)
	String outcome(MainActivity main) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An alert that is still showing wins; otherwise the result is the fragment's simple name,
		// with a NotificationFragment's mode appended, for example "NotificationFragment1".
		if (alert != null && alert.isShowing()) return shadowOf(alert).getMessage().toString();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
		return shown.getClass().getSimpleName() + (shown instanceof NotificationFragment ? ((NotificationFragment) shown).mode : "");
	}

	String[] tapEachRow(MainActivity main) {
		// Row 0 is the blank row, so rows 1 to count-1 are tapped.
		String[] outcomes = new String[main.getLvMenu().getCount() - 1];
		for (int row = 1; row <= outcomes.length; row++) {
			// Clears the previous row's alert so it is not taken as this row's outcome.
			ShadowAlertDialog.reset();
			main.getLvMenu().performItemClick(null, row, row);
			shadowOf(getMainLooper()).idle();
			outcomes[row - 1] = outcome(main);
		}
		return outcomes;
	}

	String text(int id) {
		return app().getString(id);
	}

	@Test
	public void splashOpensMain() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The splash finishes itself after starting MainActivity.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storagePermissionIsAskedAndTheAnswerKept() {
		MainActivity main = start();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(SkyPermission.REQUEST_CODE, asked.requestCode);
		// Only WRITE_EXTERNAL_STORAGE is asked for; no other permission is in the request.
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		// A denial is recorded as DENIED_FOREVER.
		assertEquals(SkyPermission.DENIED_FOREVER, app().skyPermissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).state);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// A later grant replaces the stored answer.
		assertTrue(app().skyPermissions.isAllGranted());
	}

	// row i shows title i and opens screen i: the blank first row keeps rows and menu_items aligned
	@Test
	public void eachMenuRowOpensItsScreenOrSaysWhyNot() {
		MainActivity main = start();
		ArrayList<String> titles = new ArrayList<String>();
		for (int row = 0; row < main.getLvMenu().getCount(); row++) titles.add(((SlideMenuModel) main.getLvMenu().getItemAtPosition(row)).getTitle());
		// Nine rows: the blank row followed by eight titles.
		assertEquals(Arrays.asList("", text(R.string.home), text(R.string.open_epub), text(R.string.markandhighlight), text(R.string.statistics),
				text(R.string.notification), text(R.string.settings), text(R.string.signin), text(R.string.help)), titles);
		// Signed out, the rows that need a user leave an alert with their message instead of
		// opening a screen.
		assertArrayEquals(new String[] { "BookListFragment", text(R.string.nolastbook), text(R.string.pleaseloginmark), text(R.string.pleaseloginstatistics),
				text(R.string.pleaseloginnotification), text(R.string.pleaseloginsettings), "SigninFragment", "NotificationFragment1" }, tapEachRow(main));

		signIn();
		// A new activity is started so the menu is rebuilt with the user present.
		main = start();
		// Row 7 changes from sign-in to sign-out.
		assertEquals(text(R.string.signout), ((SlideMenuModel) main.getLvMenu().getItemAtPosition(7)).getTitle());
		// Signed in, statistics still shows a message, because no book has been read yet.
		assertArrayEquals(new String[] { "BookListFragment", text(R.string.nolastbook), "MarkAndHighlightFragment", text(R.string.readbookforstats),
				"NotificationFragment0", "MainSettingFragment", "SigninFragment", "NotificationFragment1" }, tapEachRow(main));
	}

	GridView grid(MainActivity main) {
		Fragment shelf = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
		// The grid is the third child of the shelf fragment's root.
		return (GridView) ((ViewGroup) shelf.getView()).getChildAt(2);
	}

	ArrayList<String> shelfTitles(MainActivity main) {
		// Idles first so the adapter reflects the latest change.
		shadowOf(getMainLooper()).idle();
		ListAdapter books = grid(main).getAdapter();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < books.getCount(); i++) titles.add(((BookInformation) books.getItem(i)).title);
		return titles;
	}

	// the shelf's controls: 0 shelf, 1 sort order, 2 search
	View control(MainActivity main, int control) {
		// The controls are the children of the grid's parent's second child.
		return ((ViewGroup) ((ViewGroup) grid(main).getParent()).getChildAt(1)).getChildAt(control);
	}

	void choose(MainActivity main, int control, int position) {
		AdapterView<?> spinner = (AdapterView<?>) control(main, control);
		// Calls the listener directly, so the change takes effect without a layout pass.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@Test
	public void shelfShowsTheCurrentShelfSortedAndSearched() {
		signIn();
		// One shelf of the user's own (code 900000001) and one category of bought books (code
		// 100).
		for (String[] shelf : new String[][] { { "My shelf", "900000001" }, { "Novels", "100" } }) {
			Category category = new Category();
			category.setUserId("reader");
			category.setName(shelf[0]);
			category.setCode(shelf[1]);
			app().sd.insertCategory(category);
		}
		addBook("Apple", "900000000", "", true, "");
		addBook("Banana", "900000000", "", true, "");
		addBook("Cherry", "900000001", "", true, "");
		// Durian is not downloaded and sits in category 100 with no user shelf.
		addBook("Durian", "", "100", false, "");

		MainActivity main = start();
		// The base shelf shows only the downloaded books with code 900000000, newest lastRead
		// first.
		assertEquals(Arrays.asList("Banana", "Apple"), shelfTitles(main));
		choose(main, 1, 1);		// by title
		assertEquals(Arrays.asList("Apple", "Banana"), shelfTitles(main));
		((EditText) control(main, 2)).setText("Ban");
		// The search field filters the shelf as the text changes.
		assertEquals(Arrays.asList("Banana"), shelfTitles(main));
		((EditText) control(main, 2)).setText("");
		// a long press puts a book on one of the user's shelves (the base shelf first)
		grid(main).getOnItemLongClickListener().onItemLongClick(grid(main), null, 0, 0);
		// Item 1 is the user's own shelf, since the base shelf comes first; the title sort puts
		// Apple at position 0, so Apple is the book moved.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Arrays.asList("Banana"), shelfTitles(main));
		choose(main, 0, 1);		// the user's own shelf
		assertEquals(Arrays.asList("Apple", "Cherry"), shelfTitles(main));
		choose(main, 0, 2);		// a shelf of bought books
		// A bought-book category lists its books even when they are not downloaded.
		assertEquals(Arrays.asList("Durian"), shelfTitles(main));
		assertEquals("Novels", app().getCurrentCategoryName());
	}

	@Test
	public void downloadedBookOpensInItsReaderExpiredOneDoesNot() {
		// The expiry date is yesterday in the yyyyMMdd form that books use.
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
		addBook("Expired", "900000000", "", true, yesterday);
		addBook("Fixed", "900000000", "", true, "");
		int code = addBook("Reflow", "900000000", "", true, "");
		MainActivity main = start();
		assertEquals(Arrays.asList("Reflow", "Fixed", "Expired"), shelfTitles(main));
		app().sd.updatePosition(code, 0.75);	// read on and closed after the shelf was shown: reopened where it was left

		grid(main).performItemClick(null, 0, 0);
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(code, reader.getIntExtra("BOOKCODE", -1));
		assertEquals("Reflow", reader.getStringExtra("TITLE"));
		assertEquals("author Reflow", reader.getStringExtra("AUTHOR"));
		assertEquals("Reflow.epub", reader.getStringExtra("BOOKNAME"));
		assertEquals(0.75, reader.getDoubleExtra("POSITION", -1), 0);
		assertEquals(app().setting.theme, reader.getIntExtra("THEMEINDEX", -1));
		assertEquals(app().setting.transitionType, reader.getIntExtra("transitionType", -1));
		assertTrue(reader.hasExtra("DOUBLEPAGED") && reader.hasExtra("GLOBALPAGINATION") && reader.hasExtra("RTL") && reader.hasExtra("VERTICALWRITING")
				&& reader.hasExtra("SPREAD") && reader.hasExtra("ORIENTATION"));
		// Opening a book sets isDownloadingSuspended.
		assertTrue(app().isDownloadingSuspended);

		grid(main).performItemClick(null, 1, 1);
		// A fixed-layout book opens in MagazineActivity instead.
		assertEquals(MagazineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		grid(main).performItemClick(null, 2, 2);
		// An expired book opens nothing and only shows a toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("기간이 만료된 책입니다.", ShadowToast.getTextOfLatestToast());

		// "open last book" opens the last read one the same way
		main.getLvMenu().performItemClick(null, 2, 2);
		// Reflow has the newest lastRead, so it is the last book read.
		assertEquals("Reflow", shadowOf(main).getNextStartedActivity().getStringExtra("TITLE"));
	}
}

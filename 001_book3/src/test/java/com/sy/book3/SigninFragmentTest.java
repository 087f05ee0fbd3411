/*
 * Drives MainActivity under Robolectric against one BookStoreServer that all tests share, acting
 * as a user would and then checking the database, menu titles, alert dialogs and web views. Every
 * test begins with no activity: tap binds the application and builds MainActivity on first use,
 * then clicks a menu row by its menu_items key. After each step that starts background work comes
 * settle, which drains AsyncTask's serial queue and the main looper before reading the content
 * fragment. restored recreates the activity through its controller and swaps in the new instance,
 * so later taps act on it.
 */
package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sy.bookstore.BookStoreServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Sign-in and out, notices and help, against the book-store stand-in (stubs/bookstore: reader / book3pass). */
@RunWith(RobolectricTestRunner.class)
public class SigninFragmentTest {
	static BookStoreServer store;
	/**
	 * JUnit makes a new test instance for each test, so this starts null every time; restored
	 * replaces it after a recreate.
	 */
	MainActivity main;

	@BeforeClass
	public static void startStore() throws Exception {
		store = BookStoreServer.start();
	}

	@AfterClass
	public static void stopStore() {
		store.stop();
	}

	// taps the menu row of a menu_items key, as a user does, and gives the screen it shows
	Fragment tap(String key) throws Exception {
		if (main == null) {
			// The application is bound through LocalServiceTest.bind before the activity is set
			// up, and only on a test's first tap; later taps reuse the same activity.
			LocalServiceTest.bind((SyApplication) RuntimeEnvironment.getApplication());
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		ListView menu = main.getLvMenu();
		// The row is the key's index in menu_items, so a key absent from that array gives -1 and
		// is clicked as such; the item view is null and the id 0.
		menu.performItemClick(null, Arrays.asList(main.getResources().getStringArray(R.array.menu_items)).indexOf(key), 0);
		return settle();
	}

	// lets the AsyncTasks started so far finish (they run one after another) and their results reach the screen
	Fragment settle() throws Exception {
		// A no-op task queued behind all earlier AsyncTasks; the serial executor runs them one at
		// a time in order, so once it completes every earlier task has finished.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		// Throws TimeoutException if the queue has not drained within 20 seconds.
		last.get(20, TimeUnit.SECONDS);
		// Runs the posted results, such as onPostExecute, so the views and fragments reflect them.
		shadowOf(getMainLooper()).idle();
		// Whatever screen holds the content container, which is the same one when the step changed
		// nothing.
		return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
	}

	Fragment signIn(String id, String pwd) throws Exception {
		// Opens the form through the menu so it is the current screen before its fields are
		// filled.
		View screen = tap("signin").getView();
		((EditText) screen.findViewById(R.id.email_address)).setText(id);
		((EditText) screen.findViewById(R.id.password)).setText(pwd);
		screen.findViewById(R.id.submit).performClick();
		// Settling after submit lets the sign-in request and its outcome land before the resulting
		// screen is returned.
		return settle();
	}

	String menuRow(String key) {
		int row = Arrays.asList(main.getResources().getStringArray(R.array.menu_items)).indexOf(key);
		// Reads the title from the adapter's model, so no row has to be laid out.
		return ((SlideMenuModel) main.getLvMenu().getAdapter().getItem(row)).getTitle();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String loaded(View view) {
		// Screens and popups that load a page use the packagehtml id, so this works for either.
		return shadowOf((WebView) view.findViewById(R.id.packagehtml)).getLastLoadedUrl();
	}

	@Test
	public void signInStoresUserAndShelvesAndSignOutRemovesThem() throws Exception {
		assertTrue(signIn("reader", "book3pass") instanceof BookListFragment);
		SyDatabase sd = main.sd;
		assertEquals("reader", sd.fetchUser().getUserId());
		assertEquals("book3pass", sd.fetchUser().getPassword());
		// Sign-in stores the user and both shelves, with codes 900000001 and 900000002, from the
		// server's answer.
		assertEquals("읽을 책", sd.fetchCategory("900000001").getName());
		assertEquals("좋아하는 책", sd.fetchCategory("900000002").getName());
		// Once signed in, the signin row's title becomes the signout string.
		assertEquals(main.getString(R.string.signout), menuRow("signin"));
		// the shelf is the screen MainActivity knows: a refused menu tap leaves it shown
		assertTrue(tap("statistics") instanceof BookListFragment);
		assertEquals(main.getString(R.string.readbookforstats), alert());

		View screen = tap("signin").getView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.logout).getVisibility());
		screen.findViewById(R.id.logoutbtn).performClick();
		// Checked right after the click with no settle, so sign-out must clear the user and
		// shelves before performClick returns.
		assertNull(sd.fetchUser());
		assertNull(sd.fetchCategory("900000001"));
		assertEquals(main.getString(R.string.signin), menuRow("signin"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.siBox).getVisibility());
	}

	@Test
	public void signInOverAStoredUserReplacesIt() throws Exception {
		User old = new User();
		old.setName("old");
		old.setUserId("old");
		old.setPassword("old");
		((SyApplication) RuntimeEnvironment.getApplication()).sd.insertUser(old);
		signIn("reader", "book3pass");
		assertEquals("reader", main.sd.fetchUser().getUserId());
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
		// A refused sign-in leaves the sign-in screen shown and stores nothing.
		assertTrue(signIn("reader", "nope") instanceof SigninFragment);
		assertEquals(main.getString(R.string.invalidcredentials), alert());
		assertNull(main.sd.fetchUser());

		// A one-space password gets the validation message, not the invalid-credentials one.
		signIn("reader", " ");
		assertEquals(main.getString(R.string.loginvalidation), alert());
		assertNull(main.sd.fetchUser());
	}

	// the screen as the system restores it with the activity (through its no-argument constructor),
	// under the shelf that MainActivity adds anew
	Fragment restored(ActivityController<MainActivity> shown, Class<?> screen) throws Exception {
		// recreate destroys the old activity, so main must point to the new one for later taps and
		// checks.
		main = shown.recreate().get();
		settle();
		// settle's own result is the shelf in the container, so the restored screen is found by
		// class among all fragments; null when none matches.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (screen.isInstance(f)) return f;
		return null;
	}

	@Test
	public void restoredHelpAndSignInKeepTheirModeMenuAndPopup() throws Exception {
		LocalServiceTest.bind((SyApplication) RuntimeEnvironment.getApplication());
		// Built here rather than through tap because restored needs the controller.
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		main = shown.get();
		tap("help");
		View help = restored(shown, NotificationFragment.class).getView();
		assertEquals(main.getString(R.string.help), ((TextView) help.findViewById(R.id.centertext)).getText().toString());
		assertEquals(main.getString(R.string.helplink), loaded(help));
		// Clicking the view with id 1001 on the restored screen must show the slide menu.
		help.findViewById(1001).performClick();
		assertTrue(main.mainLayout.isMenuShown());

		tap("signin");
		SigninFragment signin = (SigninFragment) restored(shown, SigninFragment.class);
		signin.getView().findViewById(1001).performClick();
		assertTrue(main.mainLayout.isMenuShown());
		signin.getView().findViewById(R.id.policy).performClick();
		// Lets the popup's page load before its web view is read.
		settle();
		assertEquals(main.getString(R.string.policylink), loaded(signin.popupWindowlayout.getContentView()));
	}

	@Test
	public void noticesAndHelpLoadTheirPagesAndThePopupTheContactPage() throws Exception {
		signIn("reader", "book3pass");
		// Notices and help each load their own link string into their web view.
		assertEquals(main.getString(R.string.notificationlink), loaded(tap("notification").getView()));
		assertEquals(main.getString(R.string.helplink), loaded(tap("help").getView()));

		SigninFragment signin = (SigninFragment) tap("signin");
		// The contact button opens the popup with its own title and page, through the same
		// popupWindowlayout as the policy button.
		signin.getView().findViewById(R.id.contact).performClick();
		settle();
		View popup = signin.popupWindowlayout.getContentView();
		assertEquals(main.getString(R.string.contactbtn), ((TextView) popup.findViewById(R.id.screen_title)).getText().toString());
		assertEquals(main.getString(R.string.contactlink), loaded(popup));
	}
}

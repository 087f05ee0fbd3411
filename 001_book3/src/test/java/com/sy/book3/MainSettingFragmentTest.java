/*
 * Robolectric tests drive the settings fragment through its popups and check what lands in the
 * application's database and views. Each test starts from open, which stores a user, starts a host
 * activity, places the fragment in the main content frame and idles the main looper so the
 * fragment is attached before it is returned. The helpers click, type and dispatch raw touch
 * events, and each ends with idle() so that posted work runs before the database or views are
 * read. The tests cover the reader options, shelf management through dialogs and gestures, a
 * fragment rebuilt with its no-argument constructor, and app theme recolouring.
 */
package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.custom.view.DragNDropListView;
import com.sy.book3.slidingmenu.layout.MainLayout;
import com.syrevan.epub.BookInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainSettingFragmentTest {
	SyApplication app() {
		return (SyApplication) RuntimeEnvironment.getApplication();
	}

	void idle() {
		// Advances the main looper's clock by 200 ms and runs the tasks due in that span, so
		// results are read only after this call.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	// the settings screen of a signed-in user: in MainActivity as its menu opens it, or in a plain
	// activity holding the shell's layout
	MainSettingFragment open(Class<? extends FragmentActivity> host) {
		User user = new User();
		user.setName("reader");
		user.setUserId("reader");
		app().sd.insertUser(user);
		LocalServiceTest.bind(app());
		FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
		// MainActivity places the fragment itself through its menu path. Any other host gets the
		// shell layout inflated by hand and the two-argument constructor, which takes the activity
		// and that layout.
		if (activity instanceof MainActivity) ((MainActivity) activity).showSettingFragment();
		else {
			MainLayout mainLayout = (MainLayout) activity.getLayoutInflater().inflate(R.layout.activity_main, null);
			activity.setContentView(mainLayout);
			// commit() is asynchronous, so the fragment can only be found after the idle() that
			// follows.
			activity.getSupportFragmentManager().beginTransaction().add(R.id.activity_main_content_fragment, new MainSettingFragment(activity, mainLayout)).commit();
		}
		idle();
		// The cast holds because both branches put a MainSettingFragment in this container.
		return (MainSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
	}

	/**
	 * The order matches the flags array in the first test, index for index, so changing one means
	 * changing the other.
	 */
	CheckBox[] boxes(MainSettingFragment s) {
		return new CheckBox[] { s.doublePagedCheckBox, s.lockRotationCheckBox, s.globalPaginationCheckBox, s.mediaOverlayCheckBox, s.ttsCheckBox,
				s.autoStartPlayingCheckBox, s.autoLoadNewChapterCheckBox, s.highlightTextToVoiceCheckBox };
	}

	@Test
	public void readerSettingsAreSavedOnDismissAndShownWhenReopened() {
		MainSettingFragment settings = open(FragmentActivity.class);
		settings.generalSettting.performClick();
		// Even indices are checked and odd ones cleared, so doublePaged, globalPagination, tts and
		// autoLoadNewChapter end up true and the other four false.
		for (int i = 0; i < 8; i++) boxes(settings)[i].setChecked(i % 2 == 0);
		settings.pageTransitionGroup.findViewById(R.id.slideRadio).performClick();
		settings.themeBrownButton.performClick();
		// The test reads the database only after this dismissal, so dismissing the popup is what
		// must save the choices.
		settings.popupWindowGeneral.dismiss();

		SySetting saved = app().sd.fetchSetting();
		boolean[] flags = { saved.doublePaged, saved.lockRotation, saved.globalPagination, saved.mediaOverlay, saved.tts, saved.autoStartPlaying,
				saved.autoLoadNewChapter, saved.highlightTextToVoice };
		for (int i = 0; i < flags.length; i++) assertEquals(i % 2 == 0, flags[i]);
		// The slide radio is stored as transition type 1, and the brown theme as theme 1.
		assertEquals(1, saved.transitionType);
		assertEquals(1, saved.theme);

		// Reopening the general popup must show every stored choice again.
		settings.generalSettting.performClick();
		for (int i = 0; i < 8; i++) assertEquals(i % 2 == 0, boxes(settings)[i].isChecked());
		assertEquals(R.id.slideRadio, settings.pageTransitionGroup.getCheckedRadioButtonId());
		assertEquals(0xAABFFF00, ((ColorDrawable) settings.themeBrownImageView.getBackground()).getColor());
	}

	// the shelf dialog (create or rename) with name typed and its button pressed
	void nameShelf(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.editTextCategoryName)).setText(name);
		// The same button serves both the create and the rename dialog, and idle() lets any alert
		// it raises appear.
		dialog.findViewById(R.id.addcatButton).performClick();
		idle();
	}

	String alert() {
		// Reads the newest alert dialog, which fails with a null pointer if none has been shown
		// yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// a finger put on a row of the shelf list, moved by dx, dy and lifted
	void touch(DragNDropListView list, int row, int dx, int dy) {
		View item = list.getChildAt(row);
		// The touch lands a quarter of the width in and half way down the row: a row 100 px high
		// with its top at 100 gives y = 150.
		int x = item.getWidth() / 4, y = item.getTop() + item.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// All three events carry the one timestamp t. With dx = dy = 0 the gesture is a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move goes half way before the lift, so the list sees motion in two steps.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	ArrayList<String> shelves() {
		ArrayList<String> names = new ArrayList<String>();
		// The names keep the database's order, which the assertions treat as the shelf order.
		for (Category category : app().sd.fetchAllUserCategories()) names.add(category.getName());
		return names;
	}

	@Test
	public void shelvesAreCreatedRenamedReorderedAndRemoved() {
		MainSettingFragment settings = open(FragmentActivity.class);
		settings.categoryManagementSetting.performClick();
		View popup = settings.popupWindowCategory.getContentView();
		for (String name : new String[] { "Novels", "Poems" }) {
			popup.findViewById(R.id.add_button).performClick();
			nameShelf(ShadowDialog.getLatestDialog(), name);
		}
		// The first name exists before any shelf is added, and the two typed names follow it.
		assertEquals("[내 서재, Novels, Poems]", shelves().toString());
		popup.findViewById(R.id.add_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A name made only of spaces is refused. The same dialog object is used again for the next
		// attempt.
		nameShelf(dialog, "  ");
		assertEquals(settings.getString(R.string.emptycat), alert());
		// The duplicate check ignores case, so novels clashes with Novels.
		nameShelf(dialog, "novels");
		assertEquals(settings.getString(R.string.categoryexists), alert());
		assertEquals(3, shelves().size());

		DragNDropListView list = settings.categoryListView;
		// Row 0 is Novels, so the first entry of shelves() is not a row in this list.
		touch(list, 0, 0, 0);	// tap: rename
		nameShelf(ShadowDialog.getLatestDialog(), "Stories");
		// A drag of one row height moves the renamed Stories below Poems.
		touch(list, 0, 0, list.getChildAt(0).getHeight());	// drag the first row onto the second
		assertEquals("[내 서재, Poems, Stories]", shelves().toString());

		BookInformation book = new BookInformation();
		book.title = "Kept";
		book.isDownloaded = true;
		// cats follows the rows after the drag, so index 1 is Stories, the shelf about to be
		// swiped away.
		book.userCategoryCode = settings.cats.get(1).getCode();
		app().sd.insertBook(book);
		touch(list, 1, 300, 0);	// swipe sideways: remove, once confirmed
		// Removal happens only after the positive button of the confirmation alert is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[내 서재, Poems]", shelves().toString());
		// The book from the removed shelf turns up under the base category code instead of being
		// lost.
		assertEquals("Kept", app().sd.fetchBookInformations(0, "", SySetting.UserBaseCategoryCode).get(0).title);
	}

	@Test
	public void settingsRestoredBySystemOpenTheirPopups() {
		FragmentActivity main = open(MainActivity.class).getActivity();
		// Built with no arguments, the fragment must find its activity and layout on its own.
		// commitNow attaches it before the clicks that follow.
		MainSettingFragment settings = new MainSettingFragment();	// as the system restores it
		main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_fragment, settings).commitNow();
		settings.generalSettting.performClick();
		assertTrue(settings.popupWindowGeneral.isShowing());
		settings.appThemeSetting.performClick();
		assertTrue(settings.popupWindowAppTheme.isShowing());
	}

	@Test
	public void appThemeTapRecoloursHeaderBodyAndMenuAndIsSaved() {
		MainSettingFragment settings = open(MainActivity.class);
		settings.appThemeSetting.performClick();
		// Grid position 4 is stored as app theme 5, one more than the position.
		settings.gridView.performItemClick(settings.gridView.getChildAt(4), 4, 4);
		int header = settings.getResources().getColor(R.color.header_theme5);
		assertEquals(5, app().sd.fetchSetting().apptheme);
		assertEquals(header, ((ColorDrawable) settings.topView.getBackground()).getColor());
		assertEquals(header, ((ColorDrawable) settings.appthemeHeader.getBackground()).getColor());
		assertEquals(settings.getResources().getColor(R.color.body_theme5), ((ColorDrawable) settings.homeView.getBackground()).getColor());
		assertEquals(header, ((ColorDrawable) settings.lvMenu.getBackground()).getColor());
		// Cancel only closes the popup; the theme chosen by the tap stays in both the database and
		// the application's setting.
		settings.popupWindowAppTheme.getContentView().findViewById(R.id.appThemeCancel).performClick();
		assertFalse(settings.popupWindowAppTheme.isShowing());
		assertEquals(5, app().setting.apptheme);
	}
}

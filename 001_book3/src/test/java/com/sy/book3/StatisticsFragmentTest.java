/*
 * Puts books and reading sessions straight into the application's database, then shows
 * StatisticsFragment in a plain FragmentActivity and checks its text figures, progress bar, graph
 * and the read-now intent. book and session insert rows and return their codes or reloaded rows,
 * and show adds the fragment with commitNow and idles the main looper so its views are filled
 * before the tests read them.
 */
package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syrevan.epub.BookInformation;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
	/**
	 * Read when the test instance is made, which happens once for each test.
	 */
	SyApplication app = (SyApplication) RuntimeEnvironment.getApplication();
	FragmentActivity activity;

	int book(String title) {
		BookInformation b = new BookInformation();
		b.title = title;
		b.creator = title + " Author";
		b.isDownloaded = true;
		// The URL is made from the title, so titles must differ within a test; getBookCodeByUrl
		// finds the code the database gave the book.
		b.url = "http://127.0.0.1/" + title;
		app.sd.insertBook(b);
		return app.sd.getBookCodeByUrl(b.url);
	}

	/** A session begun minutesAgo minutes ago and ended now, as the reader opens and closes one. */
	Statistic session(int minutesAgo, int pages) {
		// insertStatistics returns the new row's id and getStatistic reloads it, so
		// updateStatistics later writes that same row.
		Statistic s = app.sd.getStatistic(app.sd.insertStatistics(new Statistic()));
		// minutesAgo * 60000L is computed in long: 150 minutes gives 9,000,000 ms before now.
		s.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		s.setPagesRead(pages);
		app.sd.updateStatistics(s);
		return app.sd.getStatistic(s.getId());
	}

	View show() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow creates the fragment's view at once; the activity, a null second argument and
		// the application are passed to the constructor.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatisticsFragment(activity, null, app)).commitNow();
		shadowOf(getMainLooper()).idle();
		return activity.findViewById(android.R.id.content);
	}

	String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pageOneShowsLastBookFinishedShareAndSessionFiguresAndReadNowOpensTheBook() {
		book("Ant");
		book("Cow");
		book("Dog");
		int bee = book("Bee");
		// A position of 0.995 appears as 100 on the bar and in the percent text.
		app.sd.updateReadPosition(bee, 0.995);
		session(150, 10);
		session(200, 20);
		View page = show();
		assertEquals("Bee", text(page, R.id.progressbook_text));
		assertEquals("Bee Author", text(page, R.id.progressbook_caption));
		assertEquals(100, ((ProgressBar) page.findViewById(R.id.progressBar)).getProgress());
		assertEquals("100% 읽음", text(page, R.id.progresscomplete));
		// One finished book among the four gives 25%.
		assertEquals("25% 완독", text(page, R.id.progresscompletetext));
		// 2 + 3 hours over 2 sessions of 30 pages
		assertEquals("5", text(page, R.id.totalhours));
		// 5 hours over 2 sessions is shown as 2; 30 pages over 5 hours as 6; 30 pages over 2
		// sessions as 15.
		assertEquals("2", text(page, R.id.average_hours));
		assertEquals("6", text(page, R.id.pages_hour));
		assertEquals("15", text(page, R.id.pages_session));

		page.findViewById(R.id.readnow).performClick();
		Intent reader = shadowOf(activity).getNextStartedActivity();
		// Read now starts BookViewActivity with the last book's code and title as extras.
		assertEquals("com.sy.book3.BookViewActivity", reader.getComponent().getClassName());
		assertEquals(bee, reader.getIntExtra("BOOKCODE", 0));
		assertEquals("Bee", reader.getStringExtra("TITLE"));
	}

	@Test
	public void screensRestoredBySystemShowTheirGraphAndOpenTheMenu() {
		LocalServiceTest.bind(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The no-argument constructors are the ones the system uses when it restores screens.
		for (Fragment screen : new Fragment[] { new StatisticsFragment(), new StatisticsGraphFragment() }) {	// as the system restores them
			main.getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_fragment, screen).commitNow();
			shadowOf(getMainLooper()).idle();
			// Exactly one graph view is added to the holder.
			assertEquals(1, ((ViewGroup) screen.getView().findViewById(R.id.graphholder)).getChildCount());
			// The menu is hidden first, so the click on id 1001 has to be what shows it.
			main.mainLayout.hideMenu();
			screen.getView().findViewById(1001).performClick();
			assertTrue(main.mainLayout.isMenuShown());
		}
	}

	@Test
	public void pageTwoGraphsTodaysPagesByStartHour() {
		app.sd.updateReadPosition(book("Bee"), 0.5);
		// Characters 11 to 13 of yyyy-MM-dd HH:mm:ss are the hour: a start at 14:05:00 gives 14.
		int hour = Integer.parseInt(session(0, 7).getStartTime().substring(11, 13));
		// 1440 minutes back, so its 30 pages must not appear in today's graph.
		session(24 * 60, 30);	// began yesterday: not today's
		ViewGroup holder = (ViewGroup) show().findViewById(R.id.graphholder);
		TimeSeries points = ((GraphicalView) holder.getChildAt(0)).getDataset().getSeriesAt(0);
		// One point for each hour from 0 to 24: x runs 0 to 24, with 7 pages at the session's
		// start hour and 0 elsewhere.
		assertEquals(25, points.getItemCount());
		for (int i = 0; i < 25; i++) {
			assertEquals(i, points.getX(i), 0);
			assertEquals(i == hour ? 7 : 0, points.getY(i), 0);
		}
	}
}

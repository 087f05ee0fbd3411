package com.sy.book3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sy.bookstore.BookStoreServer;
import com.syrevan.epub.BookInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The download service with the shelf, against the book-store stand-in; the test plays the system's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalServiceTest {
	/**
	 * BOOK is served by BookStoreServer on port 47820. UUID is the book identifier that the key
	 * test asks the key server about.
	 */
	static final String BOOK = "http://localhost:47820/books/sample.epub", UUID = "urn:uuid:6f1c2a9e-3b7d-4e58-9a41-0c2d8e5b7f13";
	SyApplication app;
	LocalService service;
	BookStoreServer store;

	@Before
	public void setUp() throws Exception {
		// The server is started again for each test because tearDown stops it, and the key test
		// stops it partway through.
		store = BookStoreServer.start();
		app = (SyApplication) RuntimeEnvironment.getApplication();
		// The signed-in userid is "reader". Links that name "READER" are accepted and links that
		// name "guest" are refused, so the comparison ignores case.
		User user = new User();
		user.setName("reader");
		user.setUserId("reader");
		user.setPassword("book3pass");
		app.sd.insertUser(user);
		// Bound before any activity is built, so the activity's bindService finds the service.
		service = bind(app);
	}

	/** The service bound as Android binds it (Robolectric hands bindService a null binder unless told). */
	static LocalService bind(SyApplication app) {
		LocalService service = Robolectric.setupService(LocalService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(null));
		return service;
	}

	@After
	public void tearDown() {
		store.stop();
	}

	MainActivity open(String link) {
		// With a null link the intent carries no data, which is how the shelf tests start the
		// activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets posted work, such as handling the link and loading the shelf, run before anything
		// is asserted.
		idle(300);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** As the system does: the bytes at the request's local URI, then DOWNLOAD_COMPLETE with the download id. */
	void completeDownload(long id) throws Exception {
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
		// The shadow request fetches nothing itself, so the test copies the bytes from the local
		// server to the destination the service asked for.
		try (InputStream in = new URL(shadow.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(shadow.getDestination().getPath())) {
			in.transferTo(out);
		}
		// The status is set before the broadcast, so anything the broadcast triggers finds a
		// finished, successful request.
		shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Gives the broadcast receiver and the work it posts time to finish.
		idle(1000);
	}

	@Test
	public void webLinkPutsBookOnShelfDownloadsItAndOpensIt() throws Exception {
		// The link's title is Sample, but after the download the row's title is the one asserted
		// below, so the stored title comes from the download and not from the link.
		MainActivity activity = open("sybook3://open?title=Sample&userid=READER&url=" + Uri.encode(BOOK));
		int bookCode = app.sd.getBookCodeByUrl(BOOK);
		assertTrue(bookCode > 0);
		assertFalse(app.hasBookToOpen);
		BookInformation row = app.sd.getBookByCode(bookCode);
		// "started" in etc marks a download in progress; the failure test expects "cancelled" once
		// it gives up.
		assertEquals("started", row.etc);
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// The row keeps the DownloadManager id as text, so it is parsed to a long to look up the
		// request.
		DownloadManager.Request request = shadowOf(dm).getRequest(Long.parseLong(row.downloadId));
		assertEquals(BOOK, shadowOf(request).getUri().toString());
		// The download is titled "sb" plus the book code padded to seven digits plus ".epub", for
		// example code 42 gives sb0000042.epub.
		assertEquals("sb" + String.format("%07d", bookCode) + ".epub", shadowOf(request).getTitle().toString());

		completeDownload(Long.parseLong(row.downloadId));
		String dir = SySetting.getStorageDirectory() + "/books/" + app.sd.getDirNameByBookCode(bookCode);
		// Once the download completes, both the book file and its cover sit in the book's own
		// folder under books/.
		assertTrue(new File(dir, app.sd.getFileNameByBookCode(bookCode)).isFile());
		assertTrue(new File(dir, app.sd.getCorerNameByBookCode(bookCode)).isFile());
		row = app.sd.getBookByCode(bookCode);
		assertTrue(row.isDownloaded);
		assertEquals("견본 책", row.title);
		assertEquals(bookCode, app.bis.get(0).bookCode);
		// The finished download opens the reader straight away, because the link asked for the
		// book to be opened.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(bookCode, started.getIntExtra("BOOKCODE", -1));
		assertEquals("견본 책", started.getStringExtra("TITLE"));

		// the same link again: already downloaded, so opened at once
		activity = open("sybook3://open?userid=reader&url=" + Uri.encode(BOOK));
		assertEquals(bookCode, shadowOf(activity).getNextStartedActivity().getIntExtra("BOOKCODE", -1));
	}

	@Test
	public void failedDownloadIsCancelledAndNoLongerCounted() throws Exception {
		open("sybook3://open?title=Sample&userid=reader&url=" + Uri.encode(BOOK));
		int bookCode = app.sd.getBookCodeByUrl(BOOK);
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		shadowOf(shadowOf(dm).getRequest(Long.parseLong(app.sd.getBookByCode(bookCode).downloadId))).setStatus(DownloadManager.STATUS_FAILED);
		// Waits at most 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && service.isDownloading(); i++) Thread.sleep(100);	// the download task looks every 500 ms
		assertFalse(service.isDownloading());
		assertEquals("cancelled", app.sd.getBookByCode(bookCode).etc);
	}

	@Test
	public void webLinkOfAnotherUserIsRefused() {
		open("sybook3://open?userid=guest&url=" + Uri.encode(BOOK));
		assertTrue(ShadowToast.showedToast("웹에서 사용한 것과 동일한 아이디로 로그인하여 주십시오."));
		// -1 means no row was made for the URL.
		assertEquals(-1, app.sd.getBookCodeByUrl(BOOK));
	}

	/** A downloaded book on the base shelf, its cover not fetched yet. */
	int shelvedBook() {
		BookInformation book = new BookInformation();
		book.title = "Shown";
		book.url = BOOK;
		book.coverUrl = "http://localhost:47820/covers/sample.png";
		book.isDownloaded = true;
		// Books on the base shelf carry the code 900000000.
		book.userCategoryCode = "900000000";
		app.sd.insertBook(book);
		return app.sd.getBookCodeByUrl(BOOK);
	}

	static BookListFragment shelf(MainActivity activity) {
		return (BookListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
	}

	@Test
	public void coverArrivesAndShelfShowsIt() throws Exception {
		// This cover goes to the shared covers folder and not to the book's folder.
		File cover = new File(SySetting.getStorageDirectory() + "/covers/" + app.sd.getCorerNameByBookCode(shelvedBook()));
		CountDownLatch hold = new CountDownLatch(1);	// the cover task waits until the shelf is shown
		// Occupies AsyncTask's serial executor, so the cover task queued behind it cannot start
		// until countDown. This lets the test see the placeholder first.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		BookListFragment shelf = shelf(open(null));
		// The placeholder bitmap is 80 px high; the fetched cover is 90 px high.
		assertEquals(80, coverHeight(shelf));	// the placeholder
		hold.countDown();
		// Sleeps in real time for the background thread, then idles the looper so the task's
		// result is delivered; this gives up after about 100 rounds.
		for (int i = 0; i < 100 && coverHeight(shelf) != 90; i++) {
			Thread.sleep(100);
			idle(100);
		}
		assertEquals(90, coverHeight(shelf));
		assertTrue(ShadowToast.showedToast("1개 표지 이미지의 다운로드를 시작합니다."));
	}

	static int coverHeight(BookListFragment shelf) {
		// The first child of a shelf cell is its cover image.
		ImageView cover = (ImageView) ((LinearLayout) shelf.gridView.getChildAt(0)).getChildAt(0);
		return ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight();
	}

	@Test
	public void longPressDeletesBookWithItsFiles() {
		int bookCode = shelvedBook();
		File dir = new File(SySetting.getStorageDirectory() + "/books/" + app.sd.getDirNameByBookCode(bookCode));
		dir.mkdirs();
		BookListFragment shelf = shelf(open(null));
		// Long-presses position 0 with the book code as the id, then confirms with the dialog's
		// positive button.
		shelf.gridView.getOnItemLongClickListener().onItemLongClick(shelf.gridView, null, 0, bookCode);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(300);
		assertNull(app.sd.getBookByCode(bookCode));
		// The book's folder is removed along with its row and its shelf entry.
		assertFalse(dir.exists());
		assertEquals(0, app.bis.size());
	}

	@Test
	public void keyComesFromKeyServerOnceThenFromDatabase() {
		LocalService.KeyDelegate keys = new LocalService.KeyDelegate(app);
		// The first call has to reach the key server; the empty first two arguments are enough
		// here.
		assertEquals("sampleBookKey016", keys.getKeyForEncryptedData("", "", UUID));
		assertEquals("sampleBookKey016", app.sd.fetchKey(UUID));
		store.stop();
		// The server is stopped, yet the key is still returned, so this call is answered from the
		// row stored by the first call.
		assertEquals("sampleBookKey016", keys.getKeyForEncryptedData("", "", UUID));
	}
}

package com.sy.book3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.syrevan.epub.BookInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The download service with the shelf: a loopback server plays the book store, the test plays the system's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalServiceTest {
	SyApplication app;
	LocalService service;
	HttpServer server;
	String base;
	ArrayList<String> keyRequests = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = (SyApplication) RuntimeEnvironment.getApplication();
		File epub = new File(app.getCacheDir(), "book.epub");
		Class<?> fixture = Class.forName("com.syrevan.epub.EpubFixture");
		java.lang.reflect.Method write = fixture.getDeclaredMethod("writeEpub", File.class);
		write.setAccessible(true);
		write.invoke(null, epub);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18777), 0);
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/key") ? "{\"key\":\"0123456789abcdef\"}".getBytes() : path.equals("/cover.png") ? png.toByteArray() : Files.readAllBytes(epub.toPath());
			if (path.equals("/key")) keyRequests.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:18777/";
		User user = new User();
		user.setName("reader");
		user.setUserId("reader");
		user.setPassword("pw");
		app.sd.insertUser(user);
		service = Robolectric.setupService(LocalService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	MainActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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
		try (InputStream in = new URL(shadow.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(shadow.getDestination().getPath())) {
			in.transferTo(out);
		}
		shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle(1000);
	}

	@Test
	public void webLinkPutsBookOnShelfDownloadsItAndOpensIt() throws Exception {
		String url = base + "alice.epub";
		MainActivity activity = open("sybook3://open?title=Alice&userid=READER&url=" + Uri.encode(url));
		int bookCode = app.sd.getBookCodeByUrl(url);
		assertTrue(bookCode > 0);
		assertFalse(app.hasBookToOpen);
		BookInformation row = app.sd.getBookByCode(bookCode);
		assertEquals("started", row.etc);
		DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(dm).getRequest(Long.parseLong(row.downloadId));
		assertEquals(url, shadowOf(request).getUri().toString());
		assertEquals("sb" + String.format("%07d", bookCode) + ".epub", shadowOf(request).getTitle().toString());

		completeDownload(Long.parseLong(row.downloadId));
		String dir = SySetting.getStorageDirectory() + "/books/" + app.sd.getDirNameByBookCode(bookCode);
		assertTrue(new File(dir, app.sd.getFileNameByBookCode(bookCode)).isFile());
		assertTrue(new File(dir, app.sd.getCorerNameByBookCode(bookCode)).isFile());
		row = app.sd.getBookByCode(bookCode);
		assertTrue(row.isDownloaded);
		assertEquals("Alice in Test", row.title);
		assertEquals(bookCode, app.bis.get(0).bookCode);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(bookCode, started.getIntExtra("BOOKCODE", -1));
		assertEquals("Alice in Test", started.getStringExtra("TITLE"));
		assertTrue(app.isDownloadingSuspended);

		// the same link again: already downloaded, so opened at once
		app.isDownloadingSuspended = false;
		activity = open("sybook3://open?userid=reader&url=" + Uri.encode(url));
		assertEquals(bookCode, shadowOf(activity).getNextStartedActivity().getIntExtra("BOOKCODE", -1));
	}

	@Test
	public void webLinkOfAnotherUserIsRefused() {
		open("sybook3://open?userid=other&url=" + Uri.encode(base + "alice.epub"));
		assertTrue(ShadowToast.showedToast("웹에서 사용한 것과 동일한 아이디로 로그인하여 주십시오."));
		assertEquals(-1, app.sd.getBookCodeByUrl(base + "alice.epub"));
	}

	@Test
	public void coverArrivesAndShelfShowsIt() throws Exception {
		BookInformation book = new BookInformation();
		book.title = "Shown";
		book.url = base + "shown.epub";
		book.coverUrl = base + "cover.png";
		book.isDownloaded = true;
		book.userCategoryCode = "900000000";
		app.sd.insertBook(book);
		int bookCode = app.sd.getBookCodeByUrl(book.url);
		MainActivity activity = open(null);
		File cover = new File(SySetting.getStorageDirectory() + "/covers/" + app.sd.getCorerNameByBookCode(bookCode));
		for (int i = 0; i < 50 && !cover.isFile(); i++) {
			Thread.sleep(100);
		}
		idle(1000);
		assertTrue(cover.isFile());
		assertTrue(ShadowToast.showedToast("1개 표지 이미지의 다운로드를 시작합니다."));
		BookListFragment shelf = (BookListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
		ImageView shown = (ImageView) ((LinearLayout) shelf.gridView.getChildAt(0)).getChildAt(0);
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void keyComesFromKeyServerOnceThenFromDatabase() {
		LocalService.KeyDelegate keys = service.new KeyDelegate();
		assertEquals("0123456789abcdef", keys.getKeyForEncryptedData("", "", "urn:uuid:42"));
		assertEquals("0123456789abcdef", keys.getKeyForEncryptedData("", "", "urn:uuid:42"));
		assertEquals(1, keyRequests.size());
		assertEquals("uuid=42&id=reader&pwd=pw", keyRequests.get(0));
	}
}

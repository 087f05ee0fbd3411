/*
 * Drives FixedControl in a Robolectric activity over a three-page fixed-layout book zipped into a
 * temporary folder, with its third page encrypted. A shadow WebView records each script and keeps
 * its callback, so tests can check the scripts sent and answer them as the page would. Listener
 * calls are gathered into lists and compared in order. The main looper is advanced by hand with
 * idle, while the local servers and timers run on real threads, so some tests also sleep. The
 * tests cover opening, page turns, curl, double paging, caching, closing mid-cache, highlights,
 * search and media overlay.
 */
package com.syrevan.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/** The fixed-layout reader on a three-page book served from its .epub. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = FixedControlTest.ScriptRecorder.class)
public class FixedControlTest {
	/** Keeps every script the web views are asked to run (Robolectric's WebView runs none). */
	@Implements(WebView.class)
	public static class ScriptRecorder extends ShadowWebView {
		/**
		 * The lists are static, so they gather from every web view; open clears them before each
		 * test.
		 */
		public static final List<String> scripts = new ArrayList<>();
		public static final Map<String, ValueCallback<String>> callbacks = new HashMap<>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			// Only the latest callback for a given script text is kept; answer removes it once it
			// is used.
			if (callback != null) callbacks.put(script, callback);
			// Calling super keeps Robolectric's own record of the call.
			super.evaluateJavascript(script, callback);
		}
	}

	/**
	 * Listener reports: the pages moved to, failed turns (true when the turn was forward), cache
	 * lookups, captured page indexes, and the counts given when caching starts and finishes.
	 */
	final List<PageInformation> moved = new ArrayList<>();
	final List<Boolean> failed = new ArrayList<>();
	final List<Integer> asked = new ArrayList<>();
	final List<Integer> cached = new ArrayList<>();
	final List<Integer> caching = new ArrayList<>();
	ActivityController<Activity> activity;
	FixedControl control;
	String pages;

	/**
	 * Builds the book, opens it in a fresh activity with the given transition, and lets the first
	 * page settle.
	 */
	void open(PageTransition transition) throws Exception {
		File dir = Files.createTempDirectory("fixed").toFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "book.epub")));
		// encryption.xml names only p3, with the same AES-128-CBC method EpubFixture.encrypt
		// writes.
		String[][] entries = { { "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>" },
				{ "META-INF/encryption.xml", "<encryption uuid=\"u\"><EncryptedData><EncryptionMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#aes128-cbc\"/>"
						+ "<CipherData><CipherReference URI=\"OEBPS/p3.xhtml\"/></CipherData></EncryptedData></encryption>" },
				{ "OEBPS/content.opf", "<package><metadata><dc:title>Fixed</dc:title></metadata><manifest>"
						+ "<item id=\"p1\" href=\"p1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"s1\"/><item id=\"s1\" href=\"p1.smil\" media-type=\"application/smil+xml\"/><item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"p3\" href=\"p3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/><itemref idref=\"p3\"/></spine></package>" },
				{ "OEBPS/p1.smil", "<smil><body><seq><par id=\"a\"><text src=\"p1.xhtml#w1\"/><audio src=\"p1.mp3\" clipBegin=\"1.5s\" clipEnd=\"2.5s\"/></par>"
						+ "<par id=\"b\"><text src=\"p1.xhtml#w2\"/><audio src=\"p1.mp3\" clipBegin=\"0:00:02.500\" clipEnd=\"0:00:04\"/></par></seq></body></smil>" } };
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[0]));
			zip.write(entry[1].getBytes());
		}
		for (int i = 1; i <= 3; i++) {
			zip.putNextEntry(new ZipEntry("OEBPS/p" + i + ".xhtml"));
			// The viewport meta gives each fixed page its 600x800 size.
			String page = "<html><head><meta name=\"viewport\" content=\"width=600, height=800\"/></head><body>Page " + i + "</body></html>";
			// the last page is encrypted
			zip.write(i == 3 ? EpubFixture.encrypt(page) : page.getBytes());
		}
		zip.close();
		// Clearing the static recorder keeps an earlier test's scripts and callbacks out.
		ScriptRecorder.scripts.clear();
		ScriptRecorder.callbacks.clear();
		activity = Robolectric.buildActivity(Activity.class).setup();
		control = new FixedControl(activity.get(), 0, 0);
		control.setBookPath(dir + "/book.epub");
		SkyProvider provider = new SkyProvider();
		// The display provider decrypts with the fixture key; the cache provider gets no key
		// listener.
		provider.setKeyListener(new EpubFixture.Keys());
		control.setContentProvider(provider);
		control.setContentProviderForCache(new SkyProvider());
		control.setPageTransition(transition, true);
		// A capture delay of 0 keeps the caching tests from waiting between pages.
		control.setDelayTimeForCapture(0);
		control.setPageMovedListener(new PageMovedListener() {
			public void onPageMoved(PageInformation information) {
				moved.add(information);
			}

			public void onChapterLoaded(int chapterIndex) {
			}

			public void onFailedToMove(boolean isNext) {
				failed.add(isNext);
			}
		});
		control.setCacheListener(new CacheListener() {
			public void onCachingStarted(int count) {
				caching.add(count);
			}

			public void onCachingFinished(int remaining) {
				caching.add(remaining);
			}

			public void onCached(int index, Bitmap bitmap, double progress) {
				cached.add(index);
			}

			public boolean cacheExist(int index) {
				asked.add(index);
				// Every page is reported as not cached, so caching must capture all three.
				return false;
			}

			public Bitmap getCachedBitmap(int index) {
				return null;
			}
		});
		// Attaching the control to the window starts loading; curl gets longer to settle.
		activity.get().setContentView(control);
		idle(transition == PageTransition.Curl ? 5000 : 1000);
		// The displayed pages come from the first port; the caching test reads from the second.
		pages = "http://localhost:" + Setting.getPort0() + "/book/OEBPS/";
	}

	@After
	public void close() {
		// A test that destroyed the activity itself is not destroyed a second time.
		if (!activity.get().isDestroyed()) activity.destroy();
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The page (index, position) last reported moved to. */
	void assertMovedTo(int pageIndex) {
		// Each page here is its own chapter, so both indexes match and pagePositionInBook is
		// pageIndex / 3: page 2 gives 0.667.
		PageInformation information = moved.get(moved.size() - 1);
		assertEquals(pageIndex, information.pageIndex);
		assertEquals(pageIndex, information.chapterIndex);
		assertEquals(3, information.numberOfPagesInChapter);
		assertEquals(pageIndex / 3.0, information.pagePositionInBook, 0.001);
		assertEquals(pageIndex, control.getPageIndex());
	}

	void assertFrameLoaded(String function, String url) {
		for (String script : ScriptRecorder.scripts) {
			// Frame-loading scripts end with the page URL, quoted, as their last argument.
			if (script.startsWith(function + "(") && script.endsWith(",'" + url + "');")) return;
		}
		throw new AssertionError(function + " " + url + " not in " + ScriptRecorder.scripts);
	}

	/** Answers the script last run as the page would. */
	void answer(String script, String value) {
		// Removing the callback means each recorded script can be answered only once.
		ValueCallback<String> callback = ScriptRecorder.callbacks.remove(script);
		assertTrue(script + " not in " + ScriptRecorder.scripts, callback != null);
		callback.onReceiveValue(value);
	}

	static String fetch(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void opensTheFirstPageInTheContainerPageTheServerServes() throws Exception {
		open(PageTransition.None);
		String container = "http://localhost:" + Setting.getPort0() + "/blank.html";
		// The reader's web view loads the container page from its own server, and that page pulls
		// in fixedScript.js.
		assertEquals(container, shadowOf(control.webView).getLastLoadedUrl());
		assertTrue(fetch(container).contains("script.src = \"fixedScript.js\""));
		assertFrameLoaded("loadContentToLeftFrame", pages + "p1.xhtml-normal");
		assertTrue(fetch(pages + "p1.xhtml-normal").contains("Page 1"));
		// p3 comes back as readable text though stored encrypted, so the server decrypts it with
		// the key listener's key.
		assertTrue(fetch(pages + "p3.xhtml-normal").contains("Page 3"));
		assertTrue(fetch(pages + "fixedScript.js").contains("function startPage()"));
		// Opening reports exactly one move, to the first page.
		assertEquals(1, moved.size());
		assertMovedTo(0);
		assertEquals(3, control.getPageCount());
	}

	/** A touch on the reader from x0 to x1, 100 ms long. */
	void touch(int x0, int x1) {
		// Down and up come 100 ms apart at the same height: equal x makes a tap, different x makes
		// a swipe.
		control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, 100, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x1, 100, 0));
		idle(500);
	}

	@Test
	public void turnsPagesByCallTapAndSwipe() throws Exception {
		open(PageTransition.Slide);
		control.gotoNextPage();
		idle(500);
		assertMovedTo(1);
		assertFrameLoaded("loadContentToLeftFrame", pages + "p2.xhtml-normal");
		int width = control.getWidth();
		// A tap near the right edge turns forward.
		touch(width - 5, width - 5);
		assertMovedTo(2);
		// From the last page a further turn fails, and the failure is reported with true for
		// forward.
		control.gotoNextPage();
		idle(500);
		assertMovedTo(2);
		assertEquals(Arrays.asList(true), failed);
		// A swipe from a third to two thirds of the width goes back one page.
		touch(width / 3, width * 2 / 3);
		assertMovedTo(1);
		control.gotoPrevPage();
		idle(500);
		assertMovedTo(0);
		control.gotoPage(2);
		idle(500);
		assertMovedTo(2);
	}

	@Test
	public void curlTurnsThroughTheCurlView() throws Exception {
		open(PageTransition.Curl);
		control.gotoNextPage();
		idle(1000);
		assertMovedTo(1);
		control.gotoPrevPage();
		idle(1000);
		assertMovedTo(0);
	}

	@Test
	@Config(qualifiers = "land")
	public void doublePagingShowsTwoPages() throws Exception {
		open(PageTransition.None);
		assertTrue(control.isDoublePaged());
		// The first page is shown alone, in the right frame.
		assertFrameLoaded("loadContentToRightFrame", pages + "p1.xhtml-normal");
		assertEquals(0, moved.get(0).pageIndex);
		control.gotoNextPage();
		idle(500);
		// The next spread puts p2 on the left and p3 on the right, and is reported as page 1.
		assertFrameLoaded("loadContentToLeftFrame", pages + "p2.xhtml-normal");
		assertFrameLoaded("loadContentToRightFrame", pages + "p3.xhtml-normal");
		assertMovedTo(1);
	}

	@Test
	public void cachingCapturesEachUncachedPageInOrder() throws Exception {
		open(PageTransition.None);
		control.startCaching();
		// startCaching asks the listener about every page, in order, before it returns.
		assertEquals(Arrays.asList(0, 1, 2), asked);
		List<String> captured = new ArrayList<>();
		// Loops up to 300 rounds, about 6 seconds of sleep, until both the start and finish counts
		// arrive; the capture views are fed by real timer threads, so the loop sleeps as well as
		// idling.
		for (int i = 0; i < 300 && caching.size() < 2; i++) {
			Thread.sleep(20);
			idle(20);
			for (WebViewForCapture capture : control.captureViews) {
				String url = shadowOf(capture).getLastLoadedUrl();
				if (!capture.isAvailable() && !captured.contains(url)) {
					captured.add(url);
					// Robolectric loads nothing, so the test fires onPageFinished itself, once per
					// URL.
					shadowOf(capture).getWebViewClient().onPageFinished(capture, url);
				}
			}
		}
		// Captures load from the second server and ask for the plain entry path, with no suffix.
		String cache = "http://localhost:" + Setting.getPort1() + "/book/OEBPS/";
		assertEquals(Arrays.asList(cache + "p1.xhtml", cache + "p2.xhtml", cache + "p3.xhtml"), captured);
		assertEquals(Arrays.asList(0, 1, 2), cached);
		// The start count is all three uncached pages.
		assertEquals(3, (int) caching.get(0));
	}

	@Test
	public void closingWhileCachingRunsNothingQueuedForTheClosedReader() throws Exception {
		open(PageTransition.None);
		control.startCaching();
		// the cache timer queues the next page's load, then the book is closed
		for (int i = 0; i < 250 && !control.renderHandler.hasMessages(RenderHandler.LOAD); i++) Thread.sleep(20);
		assertTrue(control.renderHandler.hasMessages(RenderHandler.LOAD));
		activity.destroy();
		idle(500);
	}

	@Test
	public void longPressSelectionBecomesAHighlightThatIsDrawnTappedChangedAndDeleted() throws Exception {
		open(PageTransition.None);
		List<String> heard = new ArrayList<>();
		Highlights stored = new Highlights();
		control.setSelectionListener(new SelectionListener() {
			public void selectionStarted(Highlight h, Rect start, Rect end) {
				heard.add("started " + h.chapterIndex + ":" + h.startOffset + "-" + h.endOffset + " " + h.text);
			}

			public void selectionChanged(Highlight h, Rect start, Rect end) {
			}

			public void selectionEnded(Highlight h, Rect start, Rect end) {
				heard.add("ended");
			}

			public void selectionCancelled() {
				heard.add("cancelled");
			}
		});
		control.setHighlightListener(new HighlightListener() {
			public Highlights getHighlightsForChapter(int chapterIndex) {
				return chapterIndex == 0 ? stored : new Highlights();
			}

			public void onHighlightInserted(Highlight h) {
				stored.addHighlight(h);
				heard.add("inserted " + Integer.toHexString(h.color));
			}

			public void onHighlightUpdated(Highlight h) {
				heard.add("updated " + h.isNote + " " + h.note);
			}

			public void onHighlightDeleted(Highlight h) {
				heard.add("deleted");
			}

			public void onHighlightHit(Highlight h, int x, int y, Rect start, Rect end) {
				heard.add("hit " + (h == stored.getHighlight(0)));
			}

			public void onNoteIconHit(Highlight h) {
			}
		});
		// A selection answer as the page script gives it, a quoted string with escaped quotes
		// around 1; the reader unescapes it into the text ge "1".
		String selection = "\"startOffset=2&endIndex=0&endOffset=6&text=ge \\\"1\\\"&endselection\"";
		// the web view's own long press (Robolectric's has none) calls its listener
		shadowOf(control.webView).getOnLongClickListener().onLongClick(control.webView);
		idle(300);
		// The long click made the reader ask the page for the selection.
		answer("execute('getSelectionInformation()',true);", selection);
		// Making the highlight asks for the selection again, so the same answer is given a second
		// time.
		control.makeSelectionHighlight(Color.YELLOW);
		answer("execute('getSelectionInformation()',true);", selection);
		// The page gets Color.YELLOW's rgb part, ffff00, while the stored highlight keeps the full
		// value with alpha, ffffff00.
		assertTrue(ScriptRecorder.scripts.contains("execute('makeHighlight(0,2,0,6,\"#ffff00\",false,false)',true); "));
		control.gotoNextPage();
		idle(500);
		// Turning away and back reloads the page, so only scripts from the reload are looked at.
		ScriptRecorder.scripts.clear();
		control.gotoPrevPage();
		idle(500);
		// The stored highlight is redrawn for page 0 from the listener's highlights for chapter 0.
		assertTrue(ScriptRecorder.scripts.contains("executeScript('makeHighlight(0,2,0,6,\"#ffff00\",false,false)',0,true);"));
		// The page reports a tap on the highlight; the listener's hit must receive the stored
		// object itself.
		control.scriptBridge.highlightHit("startOffset=2&endIndex=0&endOffset=6&color=#ffff00&isNote=false&endhighlight");
		idle(10);
		control.changeHighlightNote(stored.getHighlight(0), "a note");
		// Adding a note sends the highlight's offsets and colour with "true" for the note.
		assertTrue(ScriptRecorder.scripts.contains("execute('changeHighlight(0,2,0,6,\"#ffff00\",\"true\")',true);"));
		control.deleteHighlight(stored.getHighlight(0));
		assertTrue(ScriptRecorder.scripts.contains("execute('deleteHighlight(0,2,0,6)',true);"));
		// A tap in the middle, with the selection still open, reports it cancelled.
		touch(control.getWidth() / 2, control.getWidth() / 2);
		assertEquals(Arrays.asList("started 0:2-6 ge \"1\"", "ended", "inserted ffffff00", "hit true", "updated true a note", "deleted", "cancelled"), heard);
	}

	@Test
	public void searchGoesThroughTheChaptersReportingHitsByPage() throws Exception {
		open(PageTransition.None);
		List<String> heard = new ArrayList<>();
		List<SearchResult> hits = new ArrayList<>();
		control.setSearchListener(new SearchListener() {
			public void onKeySearched(SearchResult r) {
				hits.add(r);
				heard.add("hit " + r.chapterIndex + "/" + r.pageIndex + " " + r.numberOfSearchedInChapter + "/" + r.numberOfSearched
						+ " " + r.uniqueIndex + ":" + r.startOffset + "-" + r.endOffset + " " + r.nodeName + " " + r.text);
			}

			public void onSearchFinishedForChapter(SearchResult r) {
				heard.add("chapter " + r.chapterIndex + " " + r.numberOfSearched);
			}

			public void onSearchFinished(SearchResult r) {
				heard.add("finished " + r.numberOfSearched);
			}
		});
		control.searchKey("page");
		// Hit records end with ===== and their fields are split by #####, ending with the node
		// name and the text; the third page has no hits, and escaped quotes come back unescaped.
		String[] found = { "2#####0#####4#####0#####BODY#####Page 1=====",
				"2#####0#####4#####0#####BODY#####Page 2=====2#####7#####11#####0#####BODY#####Page 2 \\\"page\\\" two=====", "" };
		for (int i = 0; i < 3; i++) {
			String url = pages + "p" + (i + 1) + ".xhtml-search";
			// The search view loads each page in turn with the -search suffix.
			assertEquals(url, shadowOf(control.searchWebView).getLastLoadedUrl());
			shadowOf(control.searchWebView).getWebViewClient().onPageFinished(control.searchWebView, url);
			idle(500);
			if (i == 0) {
				// the page script was not there yet: the chapter is searched again
				answer("findAll('page')", "null");
				idle(1000);
			}
			// The answer arrives wrapped in quotes, as evaluateJavascript returns strings.
			answer("findAll('page')", "\"" + found[i] + "\"");
		}
		idle(10);
		// Counts run on across chapters: the two hits on page 2 are numbers 2 and 3 of the book
		// but 1 and 2 of their chapter, and a chapter with no hits still reports.
		assertEquals(Arrays.asList("hit 0/0 1/1 2:0-4 BODY Page 1", "chapter 0 1", "hit 1/0 1/2 2:0-4 BODY Page 2",
				"hit 1/0 2/3 2:7-11 BODY Page 2 \"page\" two", "chapter 1 3", "chapter 2 3", "finished 3"), heard);
		// the reader goes to a hit and marks it once its page shows
		control.gotoPageBySearchResult(hits.get(2), 0);
		idle(1500);
		assertMovedTo(1);
		// The marker uses the hit's unique index and offsets, 2,7 to 2,11, in the search colour,
		// with the search flag set.
		assertTrue(ScriptRecorder.scripts.contains("executeScript('clearMarkersForSearch(); makeHighlight(2,7,2,11,\"#40e0d0\",false,true)',1,true);"));
	}

	@Test
	public void mediaOverlayPlaysThePageParallelsInOrder() throws Exception {
		// Every source reports 10 seconds long with no preparation delay, so seeks to the clip
		// times succeed at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		open(PageTransition.None);
		List<String> heard = new ArrayList<>();
		control.setMediaOverlayListener(new MediaOverlayListener() {
			public void onParallelStarted(Parallel p) {
				heard.add("start " + p.hash + " " + p.audio.clipBegin + "-" + p.audio.clipEnd);
			}

			public void onParallelEnded(Parallel p) {
				heard.add("end " + p.hash);
			}

			public void onParallelsEnded() {
				heard.add("all");
			}
		});
		assertTrue(control.isMediaOverlayAvailable());
		// p1.smil holds two parallels, a and b.
		assertEquals(2, control.parallelCount());
		control.playParallelByIndex(1);
		// Playing index 1 and then going back starts the first clip, at 1.5 seconds.
		control.playPrevParallel();
		MediaPlayer player = control.mediaOverlayPlayer.player.player;
		// The audio path resolves against the page's folder on the first server.
		assertEquals(pages + "p1.mp3", shadowOf(player).getSourceUri().toString());
		idle(0);
		assertEquals(1500, player.getCurrentPosition());
		control.playNextParallel();
		idle(0);
		// Moving to the next parallel seeks to its clip start, 0:00:02.500, which is 2500 ms.
		assertEquals(2500, player.getCurrentPosition());
		control.pausePlayingParallel();
		assertTrue(control.isPlayingPaused() && !player.isPlaying());
		control.resumePlayingParallel();
		assertTrue(player.isPlaying());
		control.stopPlayingParallel();
		assertFalse(control.isPlayingStarted());
		heard.clear();
		control.playFirstParallel();
		// each clip plays to its end, then the next
		for (int i = 0; i < 100 && !heard.contains("all"); i++) {
			Thread.sleep(50);
			idle(100);
		}
		// Clock times come back as seconds: 0:00:04 becomes 4.0, and parallels are named by their
		// text fragment.
		assertEquals(Arrays.asList("start w1 1.5-2.5", "end w1", "start w2 2.5-4.0", "end w2", "all"), heard);
		// Each spoken element is coloured as it plays, and colours are restored once all have
		// played.
		assertTrue(ScriptRecorder.scripts.containsAll(Arrays.asList("changeElementColor('w1','#FFFF00',true);",
				"changeElementColor('w2','#FFFF00',true);", "restoreElementColor();")));
		assertFalse(control.isPlayingStarted());
	}
}

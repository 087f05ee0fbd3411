package com.syrevan.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

/** The reflowable engine driven as its page script would: EpubFixture's two chapters, 3 and 2 pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ReflowableControlTest.Scripts.class)
public class ReflowableControlTest {
	/** Keeps the callback of each script the web views run, to answer as the page would. */
	@Implements(WebView.class)
	public static class Scripts extends ShadowWebView {
		static final Map<String, ValueCallback<String>> callbacks = new HashMap<>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			super.evaluateJavascript(script, callback);
			callbacks.put(script, callback);
		}

		static void answer(String script, String value) {
			callbacks.get(script).onReceiveValue(value);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final List<String> events = new ArrayList<>();
	/** What the highlight listener heard; it gives stored's highlights for chapter 0. */
	final List<String> marks = new ArrayList<>();
	final Highlights stored = new Highlights();
	ReflowableControl rv;
	ShadowWebView web;

	/** Opens the book at its start and lays the first chapter out in 3 pages. */
	void open() throws Exception {
		File base = tmp.newFolder("books");
		File folder = new File(base, "sb0000001");
		folder.mkdir();
		EpubFixture.writeEpub(new File(folder, "sb0000001.epub"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		rv = new ReflowableControl(activity, 7);
		rv.setBaseDirectory(base.getPath());
		rv.setBookName("sb0000001.epub");
		SkyProvider provider = new SkyProvider();
		provider.setKeyListener(new EpubFixture.Keys());
		rv.setContentProvider(provider);
		rv.setFont("Serif", 120);
		rv.setScriptListener(chapterIndex -> "p{margin:" + chapterIndex + "}");
		rv.setPageMovedListener(new PageMovedListener() {
			public void onPageMoved(PageInformation pi) {
				events.add(pi.chapterIndex + "/" + pi.pageIndex + "/" + pi.numberOfPagesInChapter + "@" + pi.pagePositionInBook + "#" + pi.bookCode);
			}

			public void onChapterLoaded(int chapterIndex) {
				events.add("loaded " + chapterIndex);
			}

			public void onFailedToMove(boolean isFirstPage) {
				events.add("failed " + isFirstPage);
			}
		});
		rv.setHighlightListener(new HighlightListener() {
			public Highlights getHighlightsForChapter(int chapterIndex) {
				return chapterIndex == 0 ? stored : new Highlights();
			}

			public void onHighlightInserted(Highlight h) {
				marks.add("inserted " + describe(h));
			}

			public void onHighlightUpdated(Highlight h) {
				marks.add("updated " + describe(h));
			}

			public void onHighlightDeleted(Highlight h) {
				marks.add("deleted " + describe(h));
			}

			public void onHighlightHit(Highlight h, int x, int y, Rect startRect, Rect endRect) {
				marks.add("hit " + describe(h) + " " + startRect.toShortString() + endRect.toShortString());
			}

			public void onNoteIconHit(Highlight h) {
				marks.add("note " + describe(h));
			}
		});
		Scripts.callbacks.clear();
		activity.setContentView(rv);
		web = shadowOf((android.webkit.WebView) rv.currentWebView);

		// the first chapter is asked of the local server, which serves it
		waitFor(() -> web.getLastLoadedUrl() != null);
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/sb0000001/OEBPS/ch1.xhtml"));
		assertTrue(EpubFixture.fetch(url).contains("First chapter"));
		assertEquals("p{margin:0}", EpubFixture.fetch(url.replace("ch1.xhtml", "skyepub.css")));
		layOut(3);
		assertTrue(web.getLastEvaluatedJavascript().contains("gotoPage(0)"));
		assertEquals("[loaded 0, 0/0/3@0.0#7]", events.toString());
	}

	@Test
	public void opensPaginatesTurnsPagesAndJumps() throws Exception {
		open();
		// pages in the chapter, then across into the encrypted second one, served decrypted
		events.clear();
		rv.gotoNextPage();
		waitFor(() -> events.size() == 1);
		assertEquals("gotoPage(1)", web.getLastEvaluatedJavascript());
		rv.gotoNextPage();
		waitFor(() -> events.size() == 2);
		rv.gotoNextPage();
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		assertTrue(EpubFixture.fetch(web.getLastLoadedUrl()).contains(EpubFixture.SECRET));
		layOut(2);
		rv.gotoNextPage();
		waitFor(() -> events.size() == 5);
		rv.gotoNextPage();
		waitFor(() -> events.size() == 6);
		assertEquals("[0/1/3@0.16666666666666666#7, 0/2/3@0.3333333333333333#7, loaded 1, 1/0/2@0.5#7, 1/1/2@0.75#7, failed true]",
				events.toString());

		// back across to the last page of the first chapter, by position, and by TOC entry
		events.clear();
		rv.gotoPrevPage();
		waitFor(() -> events.size() == 1);
		rv.gotoPrevPage();
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch1.xhtml"));
		layOut(3);
		rv.gotoPageByPagePositionInBook(0.75);
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		layOut(2);
		rv.gotoPageByNavPoint(rv.getNavPoints().getNavPoint(0));
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch1.xhtml"));
		layOut(3);
		rv.gotoPageByNavPointIndex(1);
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		finishLoad(2);
		waitFor(() -> "getPageIndexById('top')".equals(web.getLastEvaluatedJavascript()));
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
		waitFor(() -> events.size() == 9);
		assertEquals("[1/0/2@0.5#7, loaded 0, 0/2/3@0.3333333333333333#7, loaded 1, 1/1/2@0.75#7, loaded 0, 0/0/3@0.0#7,"
				+ " loaded 1, 1/1/2@0.75#7]", events.toString());
		rv.destroy();
	}

	@Test
	public void turnsWithSlideAndCurlAndLaysOutAgainForANewFontSize() throws Exception {
		open();
		events.clear();
		rv.setPageTransition(PageTransition.Slide);
		rv.gotoNextPage();
		waitFor(() -> events.size() == 1);
		assertEquals(0f, rv.centerContainer.getTranslationX(), 0);
		rv.setPageTransition(PageTransition.Curl);
		rv.gotoNextPage();
		waitFor(() -> events.size() == 2 && rv.isContentViewFront);
		assertEquals(3, rv.curlView.getCurrentIndex());
		assertEquals("[0/1/3@0.16666666666666666#7, 0/2/3@0.3333333333333333#7]", events.toString());

		// the same place in the chapter, now on page 4 of 6
		rv.changeFontSize(150);
		String script = web.getLastEvaluatedJavascript();
		assertTrue(script, script.startsWith("paginate({") && script.contains("fontSize:150"));
		web.getWebViewClient().shouldOverrideUrlLoading(rv.currentWebView, "systemevent:pagingEnd?pages=6");
		waitFor(() -> events.size() == 4);
		assertEquals("0/4/6@0.3333333333333333#7", events.get(3));

		// with text extraction the page script tells where the page's text lies
		rv.setExtractText(true);
		rv.gotoPrevPage();
		waitFor(() -> web.getLastEvaluatedJavascript().startsWith("getTextInPage3("));
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"6ASDFASDFASDF40ASDFASDFASDF25ASDFASDFASDFSaid \\\"Alice\\\"\"");
		waitFor(() -> events.size() == 5);
		PageInformation pi = rv.getPageInformation();
		assertEquals("3 40 25 Said \"Alice\"", pi.pageIndex + " " + pi.firstCharacterOffsetInPage + " " + pi.textLengthInPage + " " + pi.pageDescription);

		// a theme change: the background given while the new text colour is laid out reaches the page too
		rv.changeForegroundColor(Color.WHITE);
		rv.changeBackgroundColor(Color.BLACK);
		web.getWebViewClient().shouldOverrideUrlLoading(rv.currentWebView, "systemevent:pagingEnd?pages=6");
		waitFor(() -> Scripts.callbacks.keySet().stream().anyMatch(s -> s.contains("foreground:'rgba(255,255,255,1.000)',background:'rgba(0,0,0,1.000)'")));
		rv.destroy();
	}

	/** Hears the reading aloud: each start and end (its element, or its sentence) and the end of all. */
	List<String> listenToParallels() {
		List<String> heard = new ArrayList<>();
		rv.setMediaOverlayListener(new MediaOverlayListener() {
			public void onParallelStarted(Parallel p) {
				heard.add("start " + (p.textFragment.text.isEmpty() ? p.hash + " " + p.audio.clipBegin : p.textFragment.text.trim()));
			}

			public void onParallelEnded(Parallel p) {
				heard.add("end " + (p.textFragment.text.isEmpty() ? p.hash : p.textFragment.text.trim()));
			}

			public void onParallelsEnded() {
				heard.add("all");
			}
		});
		return heard;
	}

	/** The second chapter's SMIL: each clip from its clipBegin with its element marked, the page turned for the third. */
	@Test
	@Config(shadows = FixedControlTest.ScriptRecorder.class)
	public void mediaOverlayPlaysTheChapterParallelsAndTurnsThePage() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		FixedControlTest.ScriptRecorder.scripts.clear();
		open();
		List<String> heard = listenToParallels();
		rv.gotoNextChapter();
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		layOut(2);
		// the page script tells the page of each parallel's element
		for (String id : new String[] { "p1", "p2", "p3" }) {
			FixedControlTest.ScriptRecorder.callbacks.remove("getPageIndexById('" + id + "')").onReceiveValue(id.equals("p3") ? "1" : "0");
		}
		assertTrue(rv.isMediaOverlayAvailable());
		events.clear();
		rv.playFirstParallelInPage();
		MediaPlayer player = rv.audioPlayer.player;
		assertTrue(shadowOf(player).getSourceUri().toString().endsWith("/sb0000001/OEBPS/audio/ch2.mp3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, player.getCurrentPosition());
		// "next" during p1: p2's clip plays from its clipBegin, where p1's ends
		rv.playNextParallel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1500, player.getCurrentPosition());
		waitFor(() -> heard.contains("all"));
		assertEquals("[start p1 0.5, start p2 1.5, end p2, start p3 3.0, end p3, all]", heard.toString());
		assertEquals("[1/1/2@0.75#7]", events.toString());
		assertTrue(FixedControlTest.ScriptRecorder.scripts.containsAll(Arrays.asList("changeElementColor('#FFFF00','p1')",
				"changeElementColor('#FFFF00','p3')", "restoreElementColor()")));
		assertFalse(rv.isPlayingStarted());
		rv.destroy();
	}

	/** A clip whose audio file can't be opened, first or after another file, plays nothing; pause and resume go on. */
	@Test
	public void audioThatCannotBeOpenedPlaysNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Uri known = Uri.parse("file:///book/audio/ch2.mp3"), missing = Uri.parse("file:///book/audio/missing.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, known), new ShadowMediaPlayer.MediaInfo(10000, 0));
		AudioPlayer audio = new AudioPlayer(activity);
		audio.play(missing, 500, 1500);
		audio.play(known, 500, 1500);
		audio.play(missing, 1500, 2000);
		audio.pause();
		audio.resume();
		assertEquals(null, audio.player);
		audio.stop();
	}

	/** With TTS on, the page's text is read sentence by sentence, each made a sound file and played; then the next page. */
	@Test
	public void textToSpeechReadsThePageAndTurnsToTheNext() throws Exception {
		open();
		List<String> heard = listenToParallels();
		rv.setTTSEnabled(true);
		rv.gotoNextPage();
		answerPageText(20, "Down the hole. Very deep!");
		rv.playFirstParallelInPage();
		// paused and resumed while the first sentence is still being made: it plays once made
		rv.pausePlayingParallel();
		rv.resumePlayingParallel();
		ShadowTextToSpeech tts = shadowOf(rv.ttsPlayer.tts);
		speak(tts, "Down the hole.");
		speak(tts, "Very deep!");
		waitFor(() -> rv.getPageIndexInChapter() == 2);
		answerPageText(45, "Out of it.");
		speak(tts, "Out of it.");
		waitFor(() -> heard.contains("all"));
		assertEquals("[start Down the hole., end Down the hole., start Very deep!, end Very deep!, start Out of it., end Out of it., all]",
				heard.toString());
		assertEquals(45, rv.ttsPlayer.getParallel(0).textFragment.startOffset);
		rv.destroy();
	}

	/** The page script answers for the page's text (pages, its first character's offset, length, text). */
	void answerPageText(int offset, String text) {
		waitFor(() -> web.getLastEvaluatedJavascript().startsWith("getTextInPage3("));
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"3ASDFASDFASDF" + offset + "ASDFASDFASDF" + text.length() + "ASDFASDFASDF" + text + "\"");
	}

	/** The sentence is being made a sound file; once made it plays. */
	static void speak(ShadowTextToSpeech tts, String sentence) {
		waitFor(() -> sentence.equals(tts.getLastSynthesizeToFileText()));
		tts.getUtteranceProgressListener().onDone(sentence);
	}

	/** The chapters the listener has no count for are laid out in the paging web view; then the book's pages are numbered. */
	@Test
	public void globalPaginationCountsTheChaptersAndNumbersTheBookPages() throws Exception {
		open();
		List<String> heard = new ArrayList<>();
		rv.setGlobalPagination(true);
		rv.setPagingListener(new PagingListener() {
			public void onPaged(PagingInformation pi) {
				heard.add("paged " + pi.chapterIndex + " " + pi.numberOfPagesInChapter + " " + pi.fontName + " " + pi.fontSize + " " + pi.bookCode);
			}

			public void onPagingFinished(int bookCode) {
				heard.add("finished " + bookCode);
			}

			public int getNumberOfPagesForPagingInformation(PagingInformation pi) {
				return pi.chapterIndex == 0 ? 3 : 0;
			}
		});
		rv.gotoNextChapter();
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		layOut(2);
		ShadowWebView paging = shadowOf((WebView) rv.pagingWebView);
		waitFor(() -> paging.getLastLoadedUrl() != null);
		assertTrue(paging.getLastLoadedUrl().endsWith("/OEBPS/ch2.xhtml"));
		assertTrue(rv.isPaging());
		paging.getWebViewClient().onPageFinished(rv.pagingWebView, paging.getLastLoadedUrl());
		assertTrue(paging.getLastEvaluatedJavascript().contains("paginate({width:"));
		paging.getWebViewClient().shouldOverrideUrlLoading(rv.pagingWebView, "systemevent:pagingEnd?pages=4");
		waitFor(() -> heard.size() == 2);
		assertEquals("[paged 1 4 Serif 120 7, finished 7]", heard.toString());
		assertEquals(7, rv.getNumberOfPagesInBook());
		assertEquals(3, rv.getPageIndexInBook());
		PageInformation pi = rv.getPageInformationByPageIndex(5);
		assertEquals("1/2/4@0.75", pi.chapterIndex + "/" + pi.pageIndex + "/" + pi.numberOfPagesInChapter + "@" + pi.pagePositionInBook);
		assertEquals(5, rv.getPageIndexInBookByPagePositionInBook(0.75));
		rv.destroy();
	}

	static String describe(Highlight h) {
		return h.chapterIndex + ":" + h.startIndex + "," + h.startOffset + "-" + h.endIndex + "," + h.endOffset + " " + h.text + " "
				+ Integer.toHexString(h.color) + (h.isNote ? " " + h.note : "");
	}

	static String rect(int left, int top, int right, int bottom, int page) {
		return String.format("\"[{\\\"left\\\":%d,\\\"top\\\":%d,\\\"right\\\":%d,\\\"bottom\\\":%d,\\\"pageIndex\\\":%d}]\"", left, top, right, bottom, page);
	}

	/** A stored note drawn and tapped; a long press and a handle select text, marked, recoloured; deleted; a highlight opened. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectsMarksShowsAndOpensHighlights() throws Exception {
		Highlight note = new Highlight();
		note.endOffset = 4;
		note.color = Color.RED;
		note.isNote = true;
		note.note = "a note";
		stored.addHighlight(note);
		open();
		// the chapter's stored highlight is asked for and drawn on its page, its note icon after it
		Scripts.answer("getRects(0,0,0,4)", rect(10, 20, 60, 40, 0));
		Bitmap page = Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		rv.highlightLayerBottom.draw(new Canvas(page));
		assertEquals(Color.rgb(255, 159, 159) + " " + Color.RED + " " + Color.WHITE, page.getPixel(30, 30) + " " + page.getPixel(68, 20) + " " + page.getPixel(30, 50));
		WebViewClient client = web.getWebViewClient();
		client.shouldOverrideUrlLoading(rv.currentWebView, "systemevent:click?x=68&y=20&type=page");
		client.shouldOverrideUrlLoading(rv.currentWebView, "systemevent:click?x=30&y=30&type=page");

		// a long press: the page tells the ends the web view selected, then their text and rects
		List<String> selected = new ArrayList<>();
		rv.setSelectionListener(new SelectionListener() {
			public void selectionStarted(Highlight h, Rect startRect, Rect endRect) {
				selected.add("started " + startRect.toShortString() + endRect.toShortString());
			}

			public void selectionChanged(Highlight h, Rect startRect, Rect endRect) {
			}

			public void selectionEnded(Highlight h, Rect startRect, Rect endRect) {
				selected.add("ended " + h.text + " " + startRect.toShortString() + endRect.toShortString());
			}

			public void selectionCancelled() {
			}
		});
		web.getOnLongClickListener().onLongClick(rv.currentWebView);
		waitFor(() -> "getSelectionCarets()".equals(web.getLastEvaluatedJavascript()));
		String caret = "{\"x\":%d,\"y\":50,\"width\":8,\"height\":16,\"ch\":\"%s\",\"index\":-1,\"offset\":%d,\"totalLength\":13,\"offsetInChapter\":%3$d}";
		web.getLastEvaluatedJavascriptCallback().onReceiveValue("[" + String.format(caret, 42, "t", 4) + "," + String.format(caret, 10, "F", 0) + "]");
		Scripts.answer("getTextByUniqueIndexes(-1,0,-1,5)", "\"First\"");
		waitFor(() -> selected.size() == 2);
		// the end handle dragged to the c of chapter
		rv.highlightLayerTop.dispatchTouchEvent(rv.makeMotionEvent(50, 60, 0));
		rv.highlightLayerTop.dispatchTouchEvent(rv.makeMotionEvent(100, 60, 2));
		Scripts.answer("getCaret(100,60)", String.format(caret, 100, "c", 8));
		Scripts.answer("getTextByUniqueIndexes(-1,0,-1,9)", "\"First cha\"");
		Scripts.answer("getRects(-1,0,-1,8)", rect(10, 50, 108, 66, 0));
		rv.highlightLayerTop.dispatchTouchEvent(rv.makeMotionEvent(100, 60, 1));
		waitFor(() -> selected.size() == 3);
		assertEquals("[started [10,50][18,66][42,50][50,66], ended First [10,50][18,66][42,50][50,66], ended First cha [10,50][18,66][100,50][108,66]]",
				selected.toString());

		// marked in green, recoloured, and the stored one deleted (the listener's copies of them)
		rv.markSelection(Color.GREEN, "");
		Highlight copy = new Highlight();
		copy.startIndex = -1;
		copy.endIndex = -1;
		copy.endOffset = 8;
		rv.changeHighlightColor(copy, Color.BLUE);
		Highlight copyOfNote = new Highlight();
		copyOfNote.endOffset = 4;
		rv.deleteHighlight(copyOfNote);
		waitFor(() -> marks.size() == 5);
		assertEquals("[note 0:0,0-0,4  ffff0000 a note, hit 0:0,0-0,4  ffff0000 a note [10,20][60,40][10,20][60,40], inserted 0:-1,0--1,8 First cha ff00ff00,"
				+ " updated 0:-1,0--1,8  ff0000ff, deleted 0:0,0-0,4  0]", marks.toString());
		assertEquals(1, rv.highlightRects.size());
		assertEquals(copy, rv.highlightRects.get(0).highlight);

		// a highlight of the next chapter: it is loaded and the highlight's page shown
		Highlight far = new Highlight();
		far.chapterIndex = 1;
		far.endOffset = 6;
		events.clear();
		rv.gotoPageByHighlight(far);
		waitFor(() -> web.getLastLoadedUrl().endsWith("ch2.xhtml"));
		layOut(2);
		waitFor(() -> Scripts.callbacks.containsKey("getRects(0,0,0,6)"));
		Scripts.answer("getRects(0,0,0,6)", rect(10, 20, 60, 40, 1));
		waitFor(() -> events.size() == 3);
		assertEquals("1/1/2@0.75#7", events.get(2));
		rv.destroy();
	}

	/** Two chapters searched, each hit told with its chapter, page and counts; a pause waits for searchMore, a stop ends it. */
	@Test
	public void searchesChapterByChapterAndPausesAndStops() throws Exception {
		open();
		List<String> found = new ArrayList<>();
		rv.setSearchListener(new SearchListener() {
			public void onKeySearched(SearchResult r) {
				found.add(r.chapterIndex + "/" + r.pageIndex + "/" + r.numberOfPagesInChapter + " " + r.numberOfSearched + "," + r.numberOfSearchedInChapter + " " + r.text);
			}

			public void onSearchFinishedForChapter(SearchResult r) {
				found.add("chapter " + r.chapterIndex + " " + r.numberOfSearched);
			}

			public void onSearchFinished(SearchResult r) {
				found.add("end " + r.numberOfSearched);
			}
		});
		rv.searchKey("chapter");
		rv.pauseSearch();
		searchChapter("ch1.xhtml", 3, "-1#####6#####13#####0#####BODY#####First chapter=====4#####0#####7#####2#####P#####Chapter one=====");
		rv.searchMore();
		searchChapter("ch2.xhtml", 2, "0#####0#####7#####1#####P#####Chapter two=====");
		assertEquals("[0/2/3 1,1 Chapter one, chapter 0 1, 1/1/2 2,1 Chapter two, chapter 1 2, end 2]", found.toString());
		found.clear();
		rv.searchKey("chapter");
		rv.pauseSearch();
		searchChapter("ch1.xhtml", 3, "");
		rv.stopSearch();
		assertEquals("[chapter 0 0, end 0]", found.toString());
		rv.destroy();
	}

	/** The search web view loads the chapter, lays it out in N pages and answers findAll with the hits. */
	void searchChapter(String chapter, int pages, String hits) {
		ShadowWebView search = shadowOf((WebView) rv.searchWebView);
		assertTrue(search.getLastLoadedUrl().endsWith(chapter));
		search.getWebViewClient().onPageFinished(rv.searchWebView, search.getLastLoadedUrl());
		assertTrue(search.getLastEvaluatedJavascript().contains("paginate({width:"));
		search.getWebViewClient().shouldOverrideUrlLoading(rv.searchWebView, "systemevent:pagingEnd?pages=" + pages);
		waitFor(() -> search.getLastEvaluatedJavascript().equals("findAll('chapter')"));
		search.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + hits + "\"");
		// paused or not, the next chapter waits for the answer
		assertTrue(search.getLastLoadedUrl().endsWith(chapter));
	}

	/** The page finished loading; the engine puts the page script in, which answers with N pages. */
	void layOut(int pages) {
		int count = events.size();
		finishLoad(pages);
		waitFor(() -> events.size() >= count + 2);
	}

	void finishLoad(int pages) {
		WebViewClient client = web.getWebViewClient();
		client.onPageFinished(rv.currentWebView, web.getLastLoadedUrl());
		String script = web.getLastEvaluatedJavascript();
		assertTrue(script.contains("function paginate(") && script.contains("paginate({width:") && script.contains("fontName:'Serif',fontSize:120")
				&& script.contains("appStyle:true"));
		client.shouldOverrideUrlLoading(rv.currentWebView, "systemevent:pagingEnd?pages=" + pages);
	}

	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}

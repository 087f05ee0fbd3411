package com.sy.book3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.EpubFixture;
import com.syrevan.epub.FixedControlTest.ScriptRecorder;
import com.syrevan.epub.Highlight;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Both readers on EpubFixture's book (two chapters, the second encrypted), downloaded under books/sbNNNNNNN. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
	SyApplication app;
	SyDatabase sd;
	int bookCode;
	/**
	 * The reader opened last; close() destroys it unless the test already has.
	 */
	ActivityController<? extends BookViewActivity> controller;

	@Before
	public void download() throws Exception {
		app = (SyApplication) RuntimeEnvironment.getApplication();
		sd = app.sd;
		BookInformation book = new BookInformation();
		book.title = "Alice";
		// No file name is set; the database supplies the folder and file names read back below.
		sd.insertBook(book);
		bookCode = sd.fetchBookInformations(0, "Alice", "").get(0).bookCode;
		// The reader looks for the book under the storage directory's books folder, by this name.
		File folder = new File(SySetting.getStorageDirectory() + "/books/" + sd.getDirNameByBookCode(bookCode));
		folder.mkdirs();
		Map<String, byte[]> entries = EpubFixture.entries();
		// the size of the page, as a fixed-layout book gives it
		entries.put("OEBPS/ch1.xhtml", "<html><head><meta name=\"viewport\" content=\"width=600, height=800\"/></head><body>First</body></html>".getBytes());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, sd.getFileNameByBookCode(bookCode))));
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			zip.putNextEntry(new ZipEntry(entry.getKey()));
			zip.write(entry.getValue());
		}
		zip.close();
		sd.insertKey("urn:uuid:42", EpubFixture.KEY);	// the key server's answer, kept from before
		// The recorder's lists are static and outlive a test; clearing them keeps one test's
		// scripts from satisfying another's waits.
		ScriptRecorder.scripts.clear();
		ScriptRecorder.callbacks.clear();
	}

	/** The reader as MainActivity.openBookViewer starts it (which suspends the downloads), with one extra more. */
	<T extends BookViewActivity> ActivityController<T> open(Class<T> reader, Intent extras) {
		// Set as openBookViewer sets it, so a test can see the reader clear it.
		app.isDownloadingSuspended = true;
		// THEMEINDEX 2 is the black theme the first test's paging script checks for; extras put
		// afterwards override these values.
		Intent intent = new Intent(app, reader).putExtra("BOOKCODE", bookCode).putExtra("POSITION", 0.0).putExtra("THEMEINDEX", 2)
				.putExtras(extras);
		ActivityController<T> opened = Robolectric.buildActivity(reader, intent).setup();
		controller = opened;
		return opened;
	}

	/** The readers' local servers stop with them. */
	@After
	public void close() {
		// Destroying a reader twice is avoided for tests that destroy it themselves.
		if (!controller.get().isDestroyed()) controller.destroy();
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 300 rounds of 20 ms looper time and 10 ms real sleep, so work on other threads can
		// finish; about 3 s of real time before "timed out".
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Depth-first search for the web view whose last loaded URL ends with name, skipping the views
	 * in except.
	 */
	static WebView webViewLoading(View view, String name, WebView... except) {
		// String.valueOf turns a null URL into "null", so a view that loaded nothing is skipped
		// instead of throwing.
		if (view instanceof WebView && String.valueOf(shadowOf((WebView) view).getLastLoadedUrl()).endsWith(name)
				&& !Arrays.asList(except).contains(view)) return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webViewLoading(((ViewGroup) view).getChildAt(i), name, except);
			if (found != null) return found;
		}
		return null;
	}

	String lastScript(String part) {
		// Newest matching script first, or "" so the caller's string checks fail instead of
		// throwing.
		for (int i = ScriptRecorder.scripts.size() - 1; i >= 0; i--) {
			if (ScriptRecorder.scripts.get(i).contains(part)) return ScriptRecorder.scripts.get(i);
		}
		return "";
	}

	@Test
	public void reflowableBookOpensAtTheMarkKeepsPositionBookmarkAndSessionAndClosesOnBroadcast() throws Exception {
		BookViewActivity reader = open(BookViewActivity.class, new Intent().putExtra("extraPosition", 0.5)).get();
		// extraPosition wins over POSITION: the second chapter, decrypted with the key the database keeps
		waitFor(() -> webViewLoading(reader.rv, "ch2.xhtml") != null);
		WebView web = webViewLoading(reader.rv, "ch2.xhtml");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(EpubFixture.fetch(url).contains(EpubFixture.SECRET));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's web view renders nothing, so the page's finish and its script's answers
		// are delivered by hand.
		client.onPageFinished(web, url);
		// the stored font size step 4 is the book's own size; the black theme
		String paging = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(paging, paging.contains("fontSize:100,") && paging.contains("lineSpacing:-1,") && paging.contains("background:'rgba(0,0,0,1.000)'"));
		// The page script's report: the chapter spans two pages.
		client.shouldOverrideUrlLoading(web, "systemevent:pagingEnd?pages=2");
		// speech is on (the stored default): the page's text is asked for first
		waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().startsWith("getTextInPage3("));
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"2ASDFASDFASDF0ASDFASDFASDF25ASDFASDFASDFSecond\"");
		waitFor(() -> reader.pageInformation != null);
		assertEquals(1, reader.pageInformation.chapterIndex);
		// Both stored positions are the 0.5 the book was opened at.
		assertEquals(0.5, sd.fetchBookInformation(bookCode).position, 0);
		assertEquals(0.5, sd.fetchBookInformation(bookCode).readPosition, 0);
		// laid out again, the page shown is told again: no page more is read
		Object told = shadowOf(web).getLastEvaluatedJavascriptCallback();
		client.shouldOverrideUrlLoading(web, "systemevent:pagingEnd?pages=2");
		waitFor(() -> shadowOf(web).getLastEvaluatedJavascriptCallback() != told && shadowOf(web).getLastEvaluatedJavascript().startsWith("getTextInPage3("));
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"2ASDFASDFASDF0ASDFASDFASDF25ASDFASDFASDFSecond\"");
		// Time for any further read to be posted; the session below still counts one page.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

		View bookmark = reader.findViewById(R.id.bookmarkButton);
		bookmark.performClick();
		assertEquals(1, sd.fetchBookmarks(bookCode).size());
		// Full alpha marks the page as bookmarked.
		assertEquals(1.0f, bookmark.getAlpha(), 0);
		bookmark.performClick();
		assertEquals(0, sd.fetchBookmarks(bookCode).size());

		// MainActivity closes the reader for a book asked from the web
		app.sendBroadcast(new Intent("com.syrevan.android.intent.action.CLOSE_BOOKVIEWER"));
		shadowOf(getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		// Destroying the reader writes the reading session checked below.
		controller.destroy();
		Statistic session = sd.fetchStatistics().get(0);
		assertEquals(bookCode, session.getBookCode());
		assertEquals(1, session.getPagesRead());
		assertTrue(session.getEndTime().compareTo(session.getStartTime()) >= 0);
		// Destroy clears the flag that open() set.
		assertFalse(app.isDownloadingSuspended);
	}

	@Test
	@Config(shadows = ScriptRecorder.class)
	public void fixedBookOpensAtItsPageAndKeepsANoteMadeOfTheSelection() throws Exception {
		// This POSITION overrides the 0.0 that open() puts.
		MagazineActivity reader = open(MagazineActivity.class, new Intent().putExtra("POSITION", 0.5)).get();
		// half way through two pages is the second page, whose position is stored again
		waitFor(() -> reader.pageInformation != null);
		assertEquals(1, reader.pageInformation.pageIndex);
		assertTrue(lastScript("loadContentToLeftFrame(").endsWith("/OEBPS/ch2.xhtml-normal');"));
		assertEquals(0.5, sd.fetchBookInformation(bookCode).position, 0);

		// a long press selects; the selection's note is typed and kept with the highlight
		String selection = "\"startOffset=2&endIndex=0&endOffset=6&text=econd&endselection\"";
		shadowOf(reader.fv.webView).getOnLongClickListener().onLongClick(reader.fv.webView);
		// 300 ms for the long press to post its selection query.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		// remove takes the callback out, so a later lookup finds only a new query.
		ScriptRecorder.callbacks.remove("execute('getSelectionInformation()',true);").onReceiveValue(selection);
		assertEquals(View.VISIBLE, reader.noteButton.getVisibility());
		reader.noteButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("a note");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The highlight is made from a fresh selection query after the note is confirmed.
		ScriptRecorder.callbacks.remove("execute('getSelectionInformation()',true);").onReceiveValue(selection);
		Highlight stored = sd.fetchAllHighlights(bookCode).getHighlight(0);
		assertEquals("1 2-6 econd a note true 0.5", stored.chapterIndex + " " + stored.startOffset + "-" + stored.endOffset + " " + stored.text
				+ " " + stored.note + " " + stored.isNote + " " + stored.pagePositionInBook);
		assertEquals(BookViewActivity.HIGHLIGHT_COLOR, stored.color);

		// the page asks for its chapter's highlights again when it is shown
		reader.fv.gotoPrevPage();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// Cleared so lastScript sees only what the return to the second page sent.
		ScriptRecorder.scripts.clear();
		reader.fv.gotoNextPage();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// The highlight is sent with its note flag true.
		assertTrue(ScriptRecorder.scripts.toString(), lastScript("executeScript('makeHighlight(0,2,0,6,").contains("true"));
		// a tap on it (the page script's bridge) offers the marks screen's colours: green is stored, at its place still
		Object bridge = shadowOf(reader.fv.webView).getJavascriptInterface("FixedBridge");
		// Found by reflection since the bridge's class is not visible here; setAccessible allows
		// the call.
		Method hit = bridge.getClass().getMethod("highlightHit", String.class);
		hit.setAccessible(true);
		hit.invoke(bridge, "startOffset=2&endIndex=0&endOffset=6&color=#EEE68E&isNote=true&endhighlight");
		shadowOf(getMainLooper()).idle();
		// Item 1 of the colour list stores 0xFFDAF4A0 (green).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		stored = sd.fetchAllHighlights(bookCode).getHighlight(0);
		assertEquals(0xFFDAF4A0 + " 0.5", stored.color + " " + stored.pagePositionInBook);
	}

	/** The web view has the chapter; the page script answers with its pages. */
	static void layOut(WebView web, int pages) {
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "systemevent:pagingEnd?pages=" + pages);
	}

	@Test
	public void globalPaginationStoresTheChapterCountsAndReusesThemNextTime() throws Exception {
		// Speech off, so no getTextInPage3 query waits for an answer.
		app.setting.tts = false;
		BookViewActivity reader = open(BookViewActivity.class, new Intent().putExtra("GLOBALPAGINATION", true)).get();
		waitFor(() -> webViewLoading(reader.rv, "ch1.xhtml") != null);
		WebView shown = webViewLoading(reader.rv, "ch1.xhtml");
		layOut(shown, 3);
		// each chapter is laid out again in the paging web view, and its count stored
		for (String chapter : new String[] { "ch1.xhtml", "ch2.xhtml" }) {
			// shown is excluded so the paging web view is found even when it loads the same
			// chapter.
			waitFor(() -> webViewLoading(reader.rv, chapter, shown) != null);
			layOut(webViewLoading(reader.rv, chapter, shown), chapter.equals("ch1.xhtml") ? 3 : 4);
		}
		// The two chapter counts add up: 3 + 4 = 7 pages in the book.
		waitFor(() -> reader.rv.getNumberOfPagesInBook() == 7);
		assertEquals(4, sd.fetchPagingInformationsForScan(bookCode, 2).get(1).numberOfPagesInChapter);
		controller.destroy();

		BookViewActivity again = open(BookViewActivity.class, new Intent().putExtra("GLOBALPAGINATION", true)).get();
		waitFor(() -> webViewLoading(again.rv, "ch1.xhtml") != null);
		WebView first = webViewLoading(again.rv, "ch1.xhtml");
		layOut(first, 3);
		waitFor(() -> again.rv.getNumberOfPagesInBook() == 7);
		// The second opening lays out no chapter in a paging view; the counts come from the
		// database.
		assertEquals(null, webViewLoading(again.rv, "xhtml", first));
	}

	@Test
	@Config(shadows = ScriptRecorder.class)
	public void mediaOverlayStartsWhenTheChapterLoadsMarksEachParallelAndGoesOnToTheNextChapter() throws Exception {
		// Every clip reports 10 s, so playback has a length to run.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		app.setting.autoStartPlaying = true;
		BookViewActivity reader = open(BookViewActivity.class, new Intent().putExtra("extraPosition", 0.5)).get();
		waitFor(() -> webViewLoading(reader.rv, "ch2.xhtml") != null);
		layOut(webViewLoading(reader.rv, "ch2.xhtml"), 2);
		// autoStartPlaying starts playback once the chapter is laid out.
		waitFor(() -> reader.rv.isPlayingStarted());
		assertTrue(ScriptRecorder.scripts.contains("changeElementColor('#FFFF00','p1')"));
		// the play button pauses and resumes it
		View play = reader.findViewById(R.id.playButton);
		play.performClick();
		assertTrue(reader.rv.isPlayingPaused());
		play.performClick();
		assertFalse(reader.rv.isPlayingPaused());
		// Resumed, playback runs to its end by itself.
		waitFor(() -> !reader.rv.isPlayingStarted());
		// the engine marks each element, the reader marks it too and unmarks it as it ends
		assertEquals(2, Collections.frequency(ScriptRecorder.scripts, "changeElementColor('#FFFF00','p3')"));
		assertTrue(ScriptRecorder.scripts.contains("unmarkText()"));
		// playOnLoad stays set, so the next chapter starts playing as it loads.
		assertTrue(reader.playOnLoad);
	}

	/** A stored highlight is asked for as its chapter loads; a selection marked with the highlight button is stored, recoloured, deleted. */
	@Test
	@Config(shadows = ScriptRecorder.class)
	public void reflowableSelectionMarkedStoresTheHighlightWhichIsRecolouredAndDeleted() throws Exception {
		app.setting.tts = false;
		Highlight kept = new Highlight();
		kept.bookCode = bookCode;
		// Chapter 0, index 0, offsets 0 to 4: asked for below as getRects(0,0,0,4).
		kept.endOffset = 4;
		sd.insertHighlight(kept);
		BookViewActivity reader = open(BookViewActivity.class, new Intent()).get();
		waitFor(() -> webViewLoading(reader.rv, "ch1.xhtml") != null);
		WebView web = webViewLoading(reader.rv, "ch1.xhtml");
		layOut(web, 3);
		// This wait proves the stored highlight was asked for as the chapter loaded.
		waitFor(() -> ScriptRecorder.callbacks.containsKey("getRects(0,0,0,4)"));

		// a long press: the page tells the selection's ends, then its text
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		waitFor(() -> ScriptRecorder.callbacks.containsKey("getSelectionCarets()"));
		// %3$d repeats the offset argument as offsetInChapter.
		String caret = "{\"x\":%d,\"y\":50,\"width\":8,\"height\":16,\"ch\":\"%s\",\"index\":-1,\"offset\":%d,\"totalLength\":13,\"offsetInChapter\":%3$d}";
		ScriptRecorder.callbacks.remove("getSelectionCarets()").onReceiveValue("[" + String.format(caret, 10, "F", 0) + "," + String.format(caret, 42, "t", 4) + "]");
		// Text is asked from offset 0 to 5, one past the end caret's 4.
		waitFor(() -> ScriptRecorder.callbacks.containsKey("getTextByUniqueIndexes(-1,0,-1,5)"));
		ScriptRecorder.callbacks.get("getTextByUniqueIndexes(-1,0,-1,5)").onReceiveValue("\"First\"");
		waitFor(() -> reader.highlightButton.getVisibility() == View.VISIBLE);
		reader.highlightButton.performClick();
		// The kept highlight and the new one.
		waitFor(() -> sd.fetchHighlights(bookCode, 0).getSize() == 2);
		Highlight stored = sd.fetchHighlights(bookCode, 0).getHighlight(1);
		assertEquals("-1,0--1,4 First " + BookViewActivity.HIGHLIGHT_COLOR, stored.startIndex + "," + stored.startOffset + "-" + stored.endIndex + ","
				+ stored.endOffset + " " + stored.text + " " + stored.color);

		// a tap on it, as the engine reports one, offers the marks screen's colours (blue) and delete; on its note icon, the note
		reader.onHighlightHit(stored, 0, 0, null, null);
		// Item 2 stores 0xFFACC9F6 (blue).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> sd.fetchHighlights(bookCode, 0).getHighlight(1).color == 0xFFACC9F6);
		// stored is the object from before the recolouring; the note goes to the same row.
		reader.onNoteIconHit(stored);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("a note");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "a note".equals(sd.fetchHighlights(bookCode, 0).getHighlight(1).note));
		reader.onHighlightHit(stored, 0, 0, null, null);
		// Item 4 deletes the highlight, leaving the kept one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		waitFor(() -> sd.fetchHighlights(bookCode, 0).getSize() == 1);
	}
}

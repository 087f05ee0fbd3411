package com.syrevan.epub;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The page script (reflowable.js) run on a sample chapter in Debian's headless Chromium. */
public class PageScriptTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The title script sets on a chapter of ten blocks of 150 px ('a' to 'j'); 400x600 px pages hold
	 * 4, 4 and 2 of them. run(change) lays it out with the settings changed and shows page 1.
	 */
	String title(String script) throws Exception {
		StringBuilder chapter = new StringBuilder();
		// Ten 150 px blocks are 1500 px. A 600 px page holds 4, so pages hold 4, 4 and 2: 3 pages,
		// with block i on page 2. With doublePaged and width 800, two pages fit a screen, so there
		// are 2 screens and i is on screen 1.
		for (char c = 'a'; c <= 'j'; c++) chapter.append("<div id='").append(c).append("' style='height:150px'>").append(c).append("</div>");
		// The result goes in document.title because render only reads the title from the dumped
		// DOM.
		return render("<html><head><title>-</title><script>" + EpubPageView.getEngineScript() + "</script></head><body>" + chapter
				+ "<script>var answers = []; sendEvent = function(url) { answers.push(url); };"
				+ "function run(change) { paginate(Object.assign({width:400,height:600,hGap:0.05,vGap:0,fontName:'',fontSize:100,"
				+ "fontUnit:'%',lineSpacing:150,foreground:'rgba(0,0,0,1)',background:'rgba(255,255,255,1)',keepBackground:false,"
				+ "doublePaged:false,rtl:false,vertical:false,appStyle:false,fonts:[]}, change)); gotoPage(1); }"
				+ script + "</script></body></html>");
	}

	/** The title the page has once Debian's headless Chromium has run it. */
	String render(String page) throws Exception {
		File html = File.createTempFile("chapter", ".html", tmp.getRoot());
		FileOutputStream out = new FileOutputStream(html);
		out.write(page.getBytes("UTF-8"));
		out.close();
		File dom = tmp.newFile();
		Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=400,600",
				"--user-data-dir=" + tmp.newFolder(), "--dump-dom", html.toURI().toString())
				.redirectOutput(dom).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Waits at most 90 s. If no title is found, group(1) throws IllegalStateException and the
		// test fails.
		chromium.waitFor(90, TimeUnit.SECONDS);
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new String(Files.readAllBytes(dom.toPath()), "UTF-8"));
		title.find();
		return title.group(1);
	}

	/** The ninth block is on the third page. */
	@Test
	public void paginatesAChapterAndFindsThePageOfAnElement() throws Exception {
		// page 1 (the second) shows the fifth block, in both reading directions; two pages a screen make 2 screens
		assertEquals("systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=2 1 i",
				title("function at(change) { run(change); return answers.pop() + ' ' + getPageIndexById('i') + ' ' + document.elementFromPoint(200, 100).id; }"
						+ "document.title = at({}) + ' | ' + at({rtl:true}) + ' | ' + at({doublePaged:true, width:800});"));
	}

	/** Shown page 1: the rects of block i on its page 2, its search hit, the selection's ends and the caret under a point. */
	@Test
	public void answersRectsSearchSelectionAndCarets() throws Exception {
		// hGap 0.05 of 400 px is 20 px, so block i's left edge is 20 reading left to right and its
		// right edge 380 reading right to left.
		String answer = title("function rect(change) { run(change); var r = JSON.parse(getRects(8,0,8,0))[0];"
				+ " return [Math.round(r.left), Math.round(r.right), r.pageIndex].join(','); }"
				+ "function caret(c) { return [c.ch, c.index, c.offset, c.offsetInChapter].join(','); }"
				+ "var ltr = rect({}), rtl = rect({rtl:true}); run({});"
				+ "var range = document.createRange(); range.setStart(document.getElementById('c').firstChild, 0);"
				+ " range.setEnd(document.getElementById('e').firstChild, 1); getSelection().addRange(range);"
				+ "var ends = getSelectionCarets();"
				+ "document.title = [ltr.split(',')[0], rtl.split(',')[1], ltr.split(',')[2], findAll('I'), caret(ends[0]), caret(ends[1]),"
				+ " getSelection().rangeCount, caret(getCaret(24, 10)), getCaret(200, 590)].join(' | ');");
		// Page 2 holds i. getCaret(200, 590) finds no block and gives an empty caret, so the title
		// ends with " | ".
		assertEquals("20 | 380 | 2 | 8#####0#####1#####2#####DIV#####i===== | c,2,0,2 | e,4,0,4 | 0 | e,4,0,4 | ", answer);
	}

	/** A parallel's element coloured and given back, a sentence of page 0's text (from offset 0) marked, the page's media stopped. */
	@Test
	public void marksParallelsAndStopsMedia() throws Exception {
		// The newline after <body> is offset 0, so "First one." with its following space fills 1
		// to 11 and "Second one." is 12 to 23.
		String page = "<html><head><title>-</title><script>" + EpubPageView.getEngineScript() + "</script></head><body>\n"
				+ "<p id='w1' style='color:red'>First one.</p> <p id='w2'>Second one.</p><audio id='a'></audio>"
				+ "<script>var r = [], paused = []; sendEvent = function() {}; HTMLMediaElement.prototype.pause = function() { paused.push(this.id); };"
				+ "paginate({width:400,height:600,hGap:0.05,vGap:0,fontName:'',fontSize:100,fontUnit:'%',lineSpacing:150,"
				+ "foreground:'rgba(0,0,0,1)',background:'rgba(255,255,255,1)',keepBackground:false,doublePaged:false,rtl:false,"
				+ "vertical:false,appStyle:false,fonts:[]});"
				+ "var w1 = document.getElementById('w1'); changeElementColor('rgb(255, 255, 0)', 'w1');"
				+ "r.push(getComputedStyle(w1).backgroundColor); restoreElementColor(); r.push(w1.getAttribute('style'));"
				+ "var text = getTextInPage3(0, 0).split('ASDFASDFASDF'); markText(12, 23, '#FFFF00');"
				+ "r.push(text[1] + ' ' + text[3].substring(12, 23) + '=' + CSS.highlights.get('skyText').values().next().value.toString());"
				+ "unmarkText(); r.push(CSS.highlights.has('skyText')); stopPlayingMedia(); r.push(paused);"
				+ "document.title = r.join(' | ');</script></body></html>";
		assertEquals("rgb(255, 255, 0) | color:red | 0 Second one.=Second one. | false | a", render(page));
	}
}

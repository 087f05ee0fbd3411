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

	/** Ten blocks of 150 px on 600 px pages make 3 pages (4, 4, 2), the ninth block on the third. */
	@Test
	public void paginatesAChapterAndFindsThePageOfAnElement() throws Exception {
		StringBuilder chapter = new StringBuilder();
		for (char c = 'a'; c <= 'j'; c++) chapter.append("<div id='").append(c).append("' style='height:150px'>").append(c).append("</div>");
		String page = "<html><head><title>-</title><script>" + EpubPageView.getEngineScript() + "</script></head><body>" + chapter
				+ "<script>var answers = []; sendEvent = function(url) { answers.push(url); };"
				+ "function run(change) { paginate(Object.assign({width:400,height:600,hGap:0.05,vGap:0,fontName:'',fontSize:100,"
				+ "fontUnit:'%',lineSpacing:150,foreground:'rgba(0,0,0,1)',background:'rgba(255,255,255,1)',keepBackground:false,"
				+ "doublePaged:false,rtl:false,vertical:false,appStyle:false,fonts:[]}, change)); gotoPage(1);"
				+ "return answers.pop() + ' ' + getPageIndexById('i') + ' ' + document.elementFromPoint(200, 100).id; }"
				+ "document.title = run({}) + ' | ' + run({rtl:true}) + ' | ' + run({doublePaged:true, width:800});</script></body></html>";
		String title = title(page);
		// page 1 (the second) shows the fifth block, in both reading directions; two pages a screen make 2 screens
		assertEquals("systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=2 1 i",
				title);
	}

	/** A parallel's element coloured and given back, a sentence of the page's text marked, the page's media stopped. */
	@Test
	public void marksParallelsAndStopsMedia() throws Exception {
		String page = "<html><head><title>-</title><script>" + EpubPageView.getEngineScript() + "</script></head><body>"
				+ "<p id='w1' style='color:red'>First one.</p> <p id='w2'>Second one.</p><audio id='a'></audio>"
				+ "<script>var r = [], paused = []; sendEvent = function() {}; HTMLMediaElement.prototype.pause = function() { paused.push(this.id); };"
				+ "paginate({width:400,height:600,hGap:0.05,vGap:0,fontName:'',fontSize:100,fontUnit:'%',lineSpacing:150,"
				+ "foreground:'rgba(0,0,0,1)',background:'rgba(255,255,255,1)',keepBackground:false,doublePaged:false,rtl:false,"
				+ "vertical:false,appStyle:false,fonts:[]});"
				+ "var w1 = document.getElementById('w1'); changeElementColor('rgb(255, 255, 0)', 'w1');"
				+ "r.push(getComputedStyle(w1).backgroundColor); restoreElementColor(); r.push(w1.getAttribute('style'));"
				+ "var text = getTextInPage3(0, 0).split('ASDFASDFASDF'), first = +text[1]; markText(first + 11, first + 22, '#FFFF00');"
				+ "r.push(text[3].substring(11, 22) + '=' + CSS.highlights.get('skyText').values().next().value.toString());"
				+ "unmarkText(); r.push(CSS.highlights.has('skyText')); stopPlayingMedia(); r.push(paused);"
				+ "document.title = r.join(' | ');</script></body></html>";
		assertEquals("rgb(255, 255, 0) | color:red | Second one.=Second one. | false | a", title(page));
	}

	/** The title the page has once Debian's headless Chromium has run it. */
	String title(String page) throws Exception {
		File html = File.createTempFile("chapter", ".html", tmp.getRoot());
		FileOutputStream out = new FileOutputStream(html);
		out.write(page.getBytes("UTF-8"));
		out.close();
		File dom = tmp.newFile();
		Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=400,600",
				"--user-data-dir=" + tmp.newFolder(), "--dump-dom", html.toURI().toString())
				.redirectOutput(dom).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		chromium.waitFor(90, TimeUnit.SECONDS);
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new String(Files.readAllBytes(dom.toPath()), "UTF-8"));
		title.find();
		return title.group(1);
	}
}

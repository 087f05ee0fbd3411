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
		File html = tmp.newFile("chapter.html");
		FileOutputStream out = new FileOutputStream(html);
		out.write(page.getBytes("UTF-8"));
		out.close();
		File dom = tmp.newFile("dom.html");
		Process chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=400,600",
				"--user-data-dir=" + tmp.newFolder("profile"), "--dump-dom", html.toURI().toString())
				.redirectOutput(dom).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		chromium.waitFor(90, TimeUnit.SECONDS);
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new String(Files.readAllBytes(dom.toPath()), "UTF-8"));
		title.find();
		// page 1 (the second) shows the fifth block, in both reading directions; two pages a screen make 2 screens
		assertEquals("systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=3 2 e | systemevent:pagingEnd?pages=2 1 i",
				title.group(1));
	}
}

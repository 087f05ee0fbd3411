/*
 * Runs the fixed page script on small sample pages in headless Chromium and checks the DOM left
 * behind. run writes the script and the page into one new temporary directory, so the page's
 * relative script src finds the script, then dumps the DOM. Each test page calls the script's
 * functions itself and writes the collected answers into a paragraph as one bracketed string,
 * which the assertion looks for.
 */
package com.syrevan.epub;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The fixed page script, run in Debian's headless chromium on sample pages. */
public class FixedScriptChromiumTest {
	/** The DOM chromium leaves of the page, with the script beside it. */
	static String run(String page) throws Exception {
		// A new directory per call keeps each run's files and Chromium profile apart.
		File dir = Files.createTempDirectory("fixedscript").toFile();
		// The name must match the src='fixedScript.js' the test pages load from beside page.html.
		Files.write(new File(dir, "fixedScript.js").toPath(), EpubScriptProvider.getFixedScript().getBytes(StandardCharsets.UTF_8));
		File html = new File(dir, "page.html");
		Files.write(html.toPath(), page.getBytes(StandardCharsets.UTF_8));
		// Standard error is discarded so that only the dumped DOM reaches standard output.
		Process process = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--user-data-dir=" + new File(dir, "profile"), "--dump-dom", html.toURI().toString())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The output is read to its end before waitFor, so Chromium cannot stall on a full pipe.
		String dom = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		// Dumped text escapes <, > and &. Undoing that lets assertions compare markup such as
		// <b>more</b> as plain text.
		return dom.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	@Test
	public void pageScriptStartsStopsAndDeselects() throws Exception {
		// The head script swaps play and pause for recorders before the fixed script loads, so
		// "loaded:/a,v" means nothing played and both media paused on load. startPage then plays
		// only the autoplay audio.
		String dom = run("<html><head><script>var played=[],paused=[];"
				+ "HTMLMediaElement.prototype.play=function(){played.push(this.id);};"
				+ "HTMLMediaElement.prototype.pause=function(){paused.push(this.id);};</script></head>"
				+ "<body><p id='t'>some text</p><audio id='a' autoplay></audio><video id='v'></video>"
				+ "<script src='fixedScript.js'></script><script>"
				+ "var r=['loaded:'+played+'/'+paused]; played=[]; paused=[];"
				+ "startPage(); r.push('started:'+played); stopPage(); r.push('stopped:'+paused);"
				+ "getSelection().selectAllChildren(document.getElementById('t')); deselect(); r.push('ranges:'+getSelection().rangeCount);"
				+ "addStyle('#t{color:rgb(1, 2, 3)}'); r.push('color:'+getComputedStyle(document.getElementById('t')).color);"
				+ "document.getElementById('t').textContent='['+r.join(' ')+']';</script></body></html>");
		// The whole DOM is the failure message, showing what the page wrote instead.
		assertTrue(dom, dom.contains("[loaded:/a,v started:a stopped:a,v ranges:0 color:rgb(1, 2, 3)]"));
	}

	/** Search hits, the selection made a highlight (twice, as pages redraw theirs), tapped, recoloured, deleted. */
	@Test
	public void pageScriptFindsSelectsAndHighlights() throws Exception {
		// The FixedBridge stub records what the script passes to highlightHit when a mark is
		// clicked.
		String dom = run("<html><head></head><body><p id='t'>Some text, some <b>more</b> text</p>"
				+ "<script src='fixedScript.js'></script><script>var t=document.getElementById('t'), r=[], hits=[];"
				+ "var FixedBridge={highlightHit:function(s){hits.push(s);}};"
				+ "r.push(findAll('TEXT'));"
				+ "var range=document.createRange(); range.setStart(t.firstChild,5); range.setEnd(t.querySelector('b').firstChild,2);"
				+ "getSelection().addRange(range); r.push(getSelectionInformation());"
				+ "makeHighlight(0,5,0,18,'#ffff00',false,false); makeHighlight(0,5,0,18,'#ffff00',false,false);"
				+ "var marks=t.querySelectorAll('[data-highlight]'); r.push(marks.length+':'+marks[0].textContent+'|'+marks[1].textContent);"
				+ "marks[1].click(); r.push(hits[0]);"
				+ "changeHighlight(0,5,0,18,'#ff0000','true'); r.push(marks[1].style.backgroundColor);"
				+ "makeHighlight(3,21,3,25,'#00ff00',false,true); r.push(t.querySelector('[data-search]').textContent); clearMarkersForSearch();"
				+ "deleteHighlight(0,5,0,18); r.push(t.innerHTML);"
				+ "t.textContent='['+r.join(' ~ ')+']';</script></body></html>");
		// Marks split at the <b> boundary, so one highlight becomes "text, some " and "mo". After
		// deleteHighlight the paragraph's markup is back to its starting form.
		assertTrue(dom, dom.contains("[3#####5#####9#####0#####P#####Some text, some =====3#####21#####25#####0#####P##### text====="
				+ " ~ startOffset=5&endIndex=0&endOffset=18&text=text, some mo&endselection ~ 2:text, some |mo"
				+ " ~ startOffset=5&endIndex=0&endOffset=18&color=#ffff00&isNote=false&endhighlight ~ rgb(255, 0, 0)"
				+ " ~ text ~ Some text, some <b>more</b> text]"));
	}
}

package com.syrevan.epub;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The fixed page script, run in Debian's headless chromium on a sample page. */
public class FixedScriptChromiumTest {
	@Test
	public void pageScriptStartsStopsAndDeselects() throws Exception {
		File dir = Files.createTempDirectory("fixedscript").toFile();
		Files.write(new File(dir, "fixedScript.js").toPath(), EpubScriptProvider.getFixedScript().getBytes(StandardCharsets.UTF_8));
		String page = "<html><head><script>var played=[],paused=[];"
				+ "HTMLMediaElement.prototype.play=function(){played.push(this.id);};"
				+ "HTMLMediaElement.prototype.pause=function(){paused.push(this.id);};</script></head>"
				+ "<body><p id='t'>some text</p><audio id='a' autoplay></audio><video id='v'></video>"
				+ "<script src='fixedScript.js'></script><script>"
				+ "var r=['loaded:'+played+'/'+paused]; played=[]; paused=[];"
				+ "startPage(); r.push('started:'+played); stopPage(); r.push('stopped:'+paused);"
				+ "getSelection().selectAllChildren(document.getElementById('t')); deselect(); r.push('ranges:'+getSelection().rangeCount);"
				+ "addStyle('#t{color:rgb(1, 2, 3)}'); r.push('color:'+getComputedStyle(document.getElementById('t')).color);"
				+ "document.getElementById('t').textContent='['+r.join(' ')+']';</script></body></html>";
		File html = new File(dir, "page.html");
		Files.write(html.toPath(), page.getBytes(StandardCharsets.UTF_8));
		Process process = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--user-data-dir=" + new File(dir, "profile"), "--dump-dom", html.toURI().toString())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String dom = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		assertTrue(dom, dom.contains("[loaded:/a,v started:a stopped:a,v ranges:0 color:rgb(1, 2, 3)]"));
	}
}

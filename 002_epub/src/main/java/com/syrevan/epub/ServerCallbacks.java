package com.syrevan.epub;

import org.json.JSONObject;

/**
 * The fixed-layout reader's answers to its local server: the container page as /blank.html and the
 * page script, with the reader's custom style and script, as fixedScript.js beside each page.
 */
class ServerCallbacks implements ConnectionListener {
	final ReaderView reader;

	ServerCallbacks(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void connectionRequested(String path) {
	}

	@Override
	public String getBuiltInContent(String path) {
		// Without pageHtml, /blank.html falls through and is answered with an empty string.
		if (path.endsWith("/blank.html") && reader.pageHtml != null) {
			return reader.pageHtml;
		}
		if (path.endsWith("/fixedScript.js")) {
			String script = EpubScriptProvider.getFixedScript();
			// JSONObject.quote makes the style a valid script string literal, quotes and newlines
			// escaped.
			if (reader.customStyle != null) script += "\naddStyle(" + JSONObject.quote(reader.customStyle) + ");";
			// Appended after the base script, so it runs once that script has run.
			if (reader.customScript != null) script += "\n" + reader.customScript;
			return script;
		}
		// Any other path gets an empty string, not null.
		return "";
	}

	@Override
	public Book getBook() {
		return reader.book;
	}

	@Override
	public boolean isIgnored(String path) {
		return false;
	}
}

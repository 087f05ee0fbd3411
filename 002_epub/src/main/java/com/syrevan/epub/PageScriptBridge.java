package com.syrevan.epub;

import android.webkit.JavascriptInterface;

/** The Java object the fixed-layout pages' script reaches under getInterfaceName(). */
class PageScriptBridge {
	final ReaderView reader;

	PageScriptBridge(ReaderView reader) {
		this.reader = reader;
	}

	/**
	 * Must stay the name the page script calls, since the bridge is reached from script by this
	 * name alone.
	 */
	String getInterfaceName() {
		return "FixedBridge";
	}

	/** A tap on a highlight: startOffset=…&endIndex=…&endOffset=…&color=#…&isNote=…&endhighlight. */
	@JavascriptInterface
	public void highlightHit(final String information) {
		// the script calls on its own thread; the reader is handled on the UI thread
		reader.post(() -> reader.handleHighlightHit(information));
	}
}

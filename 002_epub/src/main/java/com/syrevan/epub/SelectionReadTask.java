package com.syrevan.epub;

import android.webkit.ValueCallback;

/** After a long click, once the web view has selected the touched text: asks the page for its two ends. */
class SelectionReadTask implements Runnable, ValueCallback<String> {
	final EpubPageView reader;

	SelectionReadTask(EpubPageView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Answered through onReceiveValue below, with the carets as a JSON string.
		reader.currentWebView.evaluateJavascript("getSelectionCarets()", this);
	}

	@Override
	public void onReceiveValue(String carets) {
		reader.setSelection(carets);
	}
}

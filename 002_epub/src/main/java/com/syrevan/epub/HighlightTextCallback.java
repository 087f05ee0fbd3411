/*
 * Receives the text the page script returns for a highlight, cleans it through the selection
 * reader and stores it on the Highlight it was built for; exceptions are printed and swallowed.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class HighlightTextCallback implements ValueCallback<String> {

	private final Highlight highlight;

	HighlightBuilder owner;

	HighlightTextCallback(HighlightBuilder owner, Highlight highlight){
		this.owner = owner;
		this.highlight = highlight;
	}

	public void applyText(String text)
	{
		try {

			this.highlight.text = owner.selectionReader.cleanScriptString(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveValue(String value) {
		applyText(value);
	}
}

/*
 * Takes a chapter's text from a script evaluation, decodes or cleans it depending on the OS
 * version, and stores it on the web view and its spine item. Unlike the Os18 callback, it does not
 * save the text to the text store.
 */
package com.syrevan.epub;

import android.os.Build;
import android.webkit.ValueCallback;

class ChapterTextCallbackOs19 implements ValueCallback<String> {
    final EpubPageView reader;
    final private SkyWebView webView;

    ChapterTextCallbackOs19(EpubPageView reader, SkyWebView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    public void applyChapterText(String text) {
        try {
            // Only KITKAT gets URL decoding; other versions are cleaned as script strings.
            if (reader.getOSVersion() == Build.VERSION_CODES.KITKAT) {
                webView.chapterText = reader.urlDecode(text);
            } else {
                webView.chapterText = reader.cleanScriptString(text);
            }
            // need to update the ItemRef's text
            ((ItemRef) reader.book.spine.get(webView.itemIndex)).text = webView.chapterText;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String text) {
        applyChapterText(text);
    }
}

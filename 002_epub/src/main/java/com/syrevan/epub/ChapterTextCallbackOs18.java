/*
 * Takes a chapter's text from a script evaluation and decodes or cleans it depending on the OS
 * version. It stores the text on the web view and on its spine item, then saves it to the text
 * store.
 */
package com.syrevan.epub;

import android.os.Build;
import android.webkit.ValueCallback;

class ChapterTextCallbackOs18 implements ValueCallback<String> {
    final EpubPageView reader;
    final private SkyWebView webView;

    ChapterTextCallbackOs18(EpubPageView reader, SkyWebView webView) {
        this.reader = reader;
        this.webView = webView;
    }

    public void applyChapterTextAndSave(String text) {
        try {
            // Only JELLY_BEAN_MR2 gets URL decoding; every other version goes through
            // cleanScriptString.
            if (reader.getOSVersion() == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.chapterText = reader.urlDecode(text);
            } else {
                webView.chapterText = reader.cleanScriptString(text);
            }
            // need to update the ItemRef's text
            ((ItemRef) reader.book.spine.get(webView.itemIndex)).text = webView.chapterText;
            reader.textStore.saveText(webView.chapterText, reader.bookCode, webView.itemIndex, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String text) {
        applyChapterTextAndSave(text);
    }
}

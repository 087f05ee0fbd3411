/*
 * Forwards a non-empty script result from the web view to handleTextResult on the page view. Null
 * or empty results are dropped, and exceptions are printed rather than rethrown.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class TextResultCallback implements ValueCallback<String> {
    final EpubPageView bookView;

    TextResultCallback(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    public void handleResult(String result) {
        try {
            if (result == null || result.isEmpty()) return;
            EpubPageView.handleTextResult(bookView, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleResult(value);
    }
}

/*
 * Forwards a non-empty script result from the web view to handleStringResult on the page view.
 * Null or empty results are dropped, and exceptions are printed rather than rethrown.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class StringResultCallback implements ValueCallback<String> {
    final EpubPageView bookView;

    StringResultCallback(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    public void handleResult(String result) {
        try {
            if (result == null || result.isEmpty()) return;
            EpubPageView.handleStringResult(bookView, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleResult(value);
    }
}

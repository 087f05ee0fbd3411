/*
 * Receives a script result from the web view and forwards it to handleFlaggedResult on the page
 * view, together with the flag fixed at construction.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class FlaggedResultCallback implements ValueCallback<String> {
    final EpubPageView bookView;
    private final boolean flag;

    FlaggedResultCallback(EpubPageView epubPageView, boolean z) {
        this.bookView = epubPageView;
        this.flag = z;
    }
    
    public void handleResult(String result) {
        try {
            // Null or empty results are dropped. Any exception from the handler is printed rather
            // than thrown back into the web view callback.
            if (result == null || result.isEmpty()) return;
            EpubPageView.handleFlaggedResult(bookView, result, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onReceiveValue(String value) {
        handleResult(value);
    }
}

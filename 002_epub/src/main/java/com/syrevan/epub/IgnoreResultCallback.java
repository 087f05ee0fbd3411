/*
 * Web view result callback that discards every value it receives. In this code the page view
 * reference it holds is never read.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class IgnoreResultCallback implements ValueCallback<String> {
    final EpubPageView bookView;
    
    IgnoreResultCallback(EpubPageView epubPageView) {
        this.bookView = epubPageView;
    }
    
    public void ignoreResult(String result) {
    }
    
    @Override
    public void onReceiveValue(String value) {
        ignoreResult(value);
    }
}

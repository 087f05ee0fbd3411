/*
 * Web view client for the paging web view. It intercepts every URL load without navigating, passes
 * URLs containing systemevent to handlePagingMessage, and calls postProcessCurrent each time a
 * page finishes loading.
 */
package com.syrevan.epub;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PagingWebViewClient extends WebViewClient {

    EpubPageView reader;

    PagingWebViewClient(EpubPageView reader)
    {
        this.reader = reader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        reader.pagingWebView.requestFocus();
        if (url.contains("systemevent")) {
            reader.handlePagingMessage(url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        reader.postProcessCurrent();
    }
}

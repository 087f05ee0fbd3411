/*
 * Web view client for the search web view. It blocks all navigation, passes URLs containing
 * systemevent to handleSearchPagingMessage, and calls postProcessForSearch with the URL each time
 * a page finishes loading.
 */
package com.syrevan.epub;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SearchWebViewClient extends WebViewClient {

    EpubPageView reader;

    SearchWebViewClient(EpubPageView reader)
    {
        this.reader = reader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        reader.searchWebView.requestFocus();
        if (url.contains("systemevent")) {
            reader.handleSearchPagingMessage(url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        reader.postProcessForSearch(url);
    }
}

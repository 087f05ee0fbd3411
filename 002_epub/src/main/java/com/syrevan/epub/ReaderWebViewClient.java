/*
 * Routes URL loads from the reader's main web views. URLs carrying systemevent markers go to the
 * matching reader handler, any other URL goes to handleLinkEvent, and the web view never navigates
 * by itself. When a page finishes loading, except for fixZoomRate and about:blank URLs, the reader
 * records the view's load state and then loads what comes next.
 */
package com.syrevan.epub;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ReaderWebViewClient extends WebViewClient {
    EpubPageView reader;

    ReaderWebViewClient(EpubPageView reader)
    {
        this.reader = reader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each branch tests with contains, in this order, so a URL holding more than one marker
        // goes to the first match; pagingEnd is checked before link.
        if (url.contains("systemevent:pagingEnd")) {
            reader.handlePagingResult((SkyWebView) view, url);
        } else if (url.contains("systemevent:link") == true) {

            // The link is handled after a 100 ms delay and only while the frame is not shaking;
            // pendingLinkUrl holds the URL until the runnable reads it.
            if(reader.isFrameShaking== false) {
            	Handler handler = new Handler();
            	reader.pendingLinkUrl = url;
            	handler.postDelayed(new LinkClickRunnable(this),100);
            }



        } else if (url.contains("systemevent:msg"))
        {
            reader.showDebugToast(url);
        } else if (url.contains("systemevent:scroll"))
        {
            reader.handleSwipeEvent(url);
        } else if (url.contains("systemevent:click"))
        {
            reader.handleClickEvent(url);
        } else {
            reader.handleLinkEvent(url);
        }

        return true;
    }


    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(url.contains("fixZoomRate")) {
        }
        else if(url.contains("about:blank"))
        {

        }
        else
        {
            reader.setLoadState((SkyWebView)view);
            reader.loadNext((SkyWebView)view);
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        reader.showToast("Error "+description);
    }

}

/*
 * Chrome client for the reader's web views. Script alerts are confirmed without showing a dialog.
 * Requests to show or hide a full-screen custom view go to the reader's video listener, and are
 * skipped when no listener is set.
 */
package com.syrevan.epub;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReaderChromeClient extends WebChromeClient {

    EpubPageView reader;

    ReaderChromeClient(EpubPageView reader)
    {
        this.reader = reader;
    }
	@Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
                result.confirm();
        return true;
    }
	
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        if(reader.videoListener==null)return;
        reader.customViewCallback = callback;
        reader.customViewHolder = view;
        reader.videoListener.onVideoEntersFullScreen(reader.customViewHolder);
    }

    @Override
    public void onHideCustomView()
    {
        if(reader.videoListener==null)return;
        if(reader.customViewHolder==null)return;
        reader.videoListener.onVideoExitsFromFullScreen();
        // The holder is cleared before the saved callback is told the view is hidden, so a
        // repeated hide returns early.
        reader.customViewHolder = null;
        reader.customViewCallback.onCustomViewHidden();
    }
}

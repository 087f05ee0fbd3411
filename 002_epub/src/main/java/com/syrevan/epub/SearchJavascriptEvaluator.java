package com.syrevan.epub;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

final class SearchJavascriptEvaluator
{
    EpubPageView reader;

    String result;
    boolean resultReady;
    SearchJavascriptEvaluator(EpubPageView reader)
    {
        this.reader = reader;
        result = new String();
        resultReady = false;
    }
    public void execute(String javaScript)
    {
        result = "";
        // Uses its own latch and the previous web view for search; an expression that throws
        // leaves the latch uncounted.
        reader.latchForSearch = new CountDownLatch(1);
        resultReady = false;

        String newCommand = "javascript:" + this.getInterfaceName() + ".setResult(" + javaScript + ")";
        reader.searchWebView.loadUrl(newCommand);
    }
    @JavascriptInterface
    public void setResult(String result2)
    {
        this.result = result2;
        if(this.result.equals("undefined"))
        {
            this.result = "";
        }
        this.resultReady = true;
        reader.latchForSearch.countDown();
    }
    public String getInterfaceName()
    {
        return "GJI";
    }
    public void dummy(String result2) { setResult(result2); }
}

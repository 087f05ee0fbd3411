package com.syrevan.epub;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

final class PagingJavascriptEvaluator
{
    EpubPageView reader;

    String result;
    boolean resultReady;
    PagingJavascriptEvaluator(EpubPageView reader)
    {
        this.reader = reader;
        result = new String();
        resultReady = false;
    }
    public void execute(String javaScript)
    {
        result = "";
        // Uses its own latch and the paging web view, so paging evaluation does not disturb the main
        // evaluator; unlike JavascriptEvaluator the expression is not wrapped, so a script error
        // never calls setResult.
        reader.latchForPaging = new CountDownLatch(1);
        resultReady = false;

        String newCommand = "javascript:" + this.getInterfaceName() + ".setResult(" + javaScript + ")";
        reader.pagingWebView.loadUrl(newCommand);
    }
    @JavascriptInterface
    public void setResult(String result)
    {
        this.result = result;
        if(this.result.equals("undefined"))
        {
            this.result = "";
        }
        this.resultReady = true;
        reader.latchForPaging.countDown();
    }
    public String getInterfaceName()
    {
        return "GJI";
    }
    public void dummy(String result) { setResult(result); }
}

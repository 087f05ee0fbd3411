/*
 * Evaluates a script expression in the search web view and returns its string value through
 * setResult, which the page calls as the GJI interface. A caller waits on the reader's
 * latchForSearch until setResult counts it down.
 */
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
        // Uses its own latch and the search web view; an expression that throws
        // leaves the latch uncounted.
        reader.latchForSearch = new CountDownLatch(1);
        resultReady = false;

        String newCommand = "javascript:" + this.getInterfaceName() + ".setResult(" + javaScript + ")";
        reader.searchWebView.loadUrl(newCommand);
    }
    @JavascriptInterface
    public void setResult(String result)
    {
        this.result = result;
        // A result that reads undefined is stored as an empty string, so callers see one value for
        // no result.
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
    public void dummy(String result) { setResult(result); }
}

/*
 * Runs a script expression in the current web view and receives its value through setResult, which
 * the page calls as the GJI interface. A caller waits on the reader's latch until setResult counts
 * it down.
 */
package com.syrevan.epub;

import android.webkit.JavascriptInterface;

import java.util.concurrent.CountDownLatch;

final class JavascriptEvaluator
{
    EpubPageView reader;

    String result;
    boolean resultReady;
    JavascriptEvaluator(EpubPageView reader)
    {
        this.reader = reader;
        result = new String();
        resultReady = false;
    }
    public void execute(String javaScript)
    {
        result = "";
        reader.latch = new CountDownLatch(1);
        resultReady = false;

        // The wrapper turns the value into a string and turns any script error into an empty
        // string, so setResult is still called and the latch is released.
        String commandPart = "(function(){try{return " + javaScript + "+\"\";}catch(js_eval_err){return '';}})()";
        String newCommand = "javascript:window." + this.getInterfaceName() + ".setResult(" + commandPart + ");";
        reader.currentWebView.loadUrl(newCommand);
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
        reader.latch.countDown();
    }
    public String getInterfaceName()
    {
        return "GJI";
    }
    public void dummy(String result) { setResult(result); }
}

/*
 * Parses the string a script returns as a page index and moves the reader to it, with no bounds
 * check.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class GotoPageCallback implements ValueCallback<String> {
    final EpubPageView reader;

    GotoPageCallback(EpubPageView reader) {
        this.reader = reader;
    }

    public void gotoPageFromResult(String result) {
        try {
            int targetPage = Integer.parseInt(result);
            reader.gotoPage(targetPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String result) {
        gotoPageFromResult(result);
    }
}

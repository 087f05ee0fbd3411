package com.syrevan.epub;

import android.webkit.ValueCallback;

/**
 * Same parsing as GotoPageCallback, kept as its own callback type.
 */
class GotoPageCallbackAlt implements ValueCallback {
    final EpubPageView reader;

    GotoPageCallbackAlt(EpubPageView reader) {
        this.reader = reader;
    }

    public void gotoPageFromResult(String result) {
        try {
            // Integer.parseInt rejects quotes or decimals, which are logged and leave the page
            // where it is.
            int targetPage = Integer.parseInt(result);
            reader.gotoPage(targetPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(Object o) {
        String result = (String) o;
        // A non-String value fails the cast here, outside the try block.
        gotoPageFromResult(result);
    }
}

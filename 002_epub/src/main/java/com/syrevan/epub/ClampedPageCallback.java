/*
 * Turns a page number returned by a script into a page move on the reader.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

// Clamp page index to the last page of the chapter
class ClampedPageCallback implements ValueCallback<String> {
    final EpubPageView reader;

    ClampedPageCallback(EpubPageView reader) {
        this.reader = reader;
    }

    public void gotoClampedPage(String result) {
        try {
            int targetPage = Integer.parseInt(result);
            // Example: with chapterPageCount 10, a result of 12 becomes page 9. Only the upper end
            // is capped, so a negative result passes through unchanged.
            if (targetPage >= reader.chapterPageCount - 1) {
                targetPage = reader.chapterPageCount - 1;
            }
            reader.gotoPage(targetPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String result) {
        gotoClampedPage(result);
    }
}

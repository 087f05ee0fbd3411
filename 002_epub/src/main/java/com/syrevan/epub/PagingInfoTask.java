/*
 * Collects the current page's text position and description when text extraction or TTS is on,
 * then notifies the page-moved listener. When the reader need not be asynchronous, it reads and
 * parses the page text directly and posts the notice itself. Otherwise it asks the web view's
 * script, and PageInfoCallback finishes the work. With neither feature on, it only posts the
 * notice.
 */
package com.syrevan.epub;

import android.os.Handler;

// Update reading progress
class PagingInfoTask implements Runnable {
    final PeriodicPagingTask parent;

    PagingInfoTask(PeriodicPagingTask parent) {
        this.parent = parent;
    }

    public void run() {

        if ((parent.reader.isExtractText()) || (parent.reader.isTTSEnabled())) {
            if (parent.reader.shouldBeAsynchronous() == false) {

                String text = parent.reader.cleanScriptString(parent.reader.getTextInPage());
                if (text != null) {
                    // The text holds four fields separated by a marker string. Any other count
                    // leaves the offset, length and page count at -1 and the description empty,
                    // and these are still written below.
                    String[] lines = text.split("ASDFASDFASDF");
                    int totalPagesInChapter = -1;
                    int firstCharacterOffsetInPage = -1;
                    int textLengthInPage = -1;
                    String pageDescription = "";

                    if (lines != null) {
                        if (lines.length == 4) {
                            totalPagesInChapter = parent.reader.parseQuotedInt(lines[0]);
                            firstCharacterOffsetInPage = parent.reader.parseQuotedInt(lines[1]);
                            textLengthInPage = parent.reader.parseQuotedInt(lines[2]);
                            pageDescription = parent.reader.cleanScriptString(lines[3]);

                        }
                    }
                    // Unlike PageInfoCallback, this path applies no first-page adjustment; the raw
                    // offset and length are stored.
                    parent.reader.pageInformation.firstCharacterOffsetInPage = firstCharacterOffsetInPage;
                    parent.reader.pageInformation.textLengthInPage = textLengthInPage;
                    parent.reader.pageInformation.pageDescription = pageDescription;
                    if (parent.reader.pageInformation.numberOfPagesInChapter != totalPagesInChapter) {
                        if (totalPagesInChapter >= 0) {
                            parent.reader.pageInformation.numberOfPagesInChapter = totalPagesInChapter;
                            parent.reader.chapterPageCount = totalPagesInChapter;
                        }
                    }
                }
                Handler handler = new Handler();
                Runnable task = new PageMovedAfterInfoTask(this);
                handler.post(task);
            } else {
                // The last touch coordinates are truncated to ints before being passed to the
                // script; for example, 123.7 becomes 123.
                String js = String.format("getTextInPage3(%d,%d)", (int) parent.reader.lastTouchX, (int) parent.reader.lastTouchY);
                parent.reader.currentWebView.evaluateJavascript(js, new PageInfoCallback(this));
            }
        } else {
            Handler handler = new Handler();
            Runnable task = new PageMovedFallbackTask(this);
            handler.post(task);
        }
    }
}

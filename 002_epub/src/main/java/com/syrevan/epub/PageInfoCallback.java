/*
 * Receives a page's text details from a script, splits them into four marker-separated fields, and
 * writes them into the reader's page information, chapter page count and page text. It then passes
 * the text to handlePageText. Afterwards it posts a page-moved notice. The notice is posted even
 * when the result is null, reaching the reader through the paging-info and periodic-paging task
 * chain.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.webkit.ValueCallback;

// parse the string to get totalPagesInChapter and textLengthInPage
class PageInfoCallback implements ValueCallback<String> {
    final PagingInfoTask parent;

    PageInfoCallback(PagingInfoTask parent) {
        this.parent = parent;
    }

    public void applyPageInfo(String jsonResult) {
        try {
            if (jsonResult != null) {
                String[] lines = jsonResult.split("ASDFASDFASDF");
                int totalPagesInChapter = -1;
                int firstCharacterOffsetInPage = -1;
                int textLengthInPage = -1;
                String pageDescription = "";

                if (lines != null) {
                    // Any field count other than four leaves the count, offset and length at -1
                    // and the description empty, and these values are still written below.
                    if (lines.length == 4) {
                        totalPagesInChapter = parent.parent.reader.parseQuotedInt(lines[0]);
                        firstCharacterOffsetInPage = parent.parent.reader.parseQuotedInt(lines[1]);
                        textLengthInPage = parent.parent.reader.parseQuotedInt(lines[2]);
                        pageDescription = parent.parent.reader.cleanScriptString(lines[3]);
                    }
                }

                // On the first page the offset is forced to 0 and the length runs to the page's
                // end. Example: a reported offset of 40 and length 200 are stored as offset 0 and
                // length 240.
                if (parent.parent.reader.currentPageIndex == 0) {
                    parent.parent.reader.pageInformation.firstCharacterOffsetInPage = 0;
                    parent.parent.reader.pageInformation.textLengthInPage = firstCharacterOffsetInPage + textLengthInPage;
                    parent.parent.reader.pageInformation.pageDescription = pageDescription;
                } else {
                    parent.parent.reader.pageInformation.firstCharacterOffsetInPage = firstCharacterOffsetInPage;
                    parent.parent.reader.pageInformation.textLengthInPage = textLengthInPage;
                    parent.parent.reader.pageInformation.pageDescription = pageDescription;
                }
                if (parent.parent.reader.pageInformation.numberOfPagesInChapter != totalPagesInChapter) {
                    // A negative count, such as the -1 from a malformed result, never overwrites
                    // the stored page count.
                    if (totalPagesInChapter >= 0) {
                        parent.parent.reader.pageInformation.numberOfPagesInChapter = totalPagesInChapter;
                        parent.parent.reader.chapterPageCount = totalPagesInChapter;
                    }
                }

                if (pageDescription.equalsIgnoreCase(parent.parent.reader.pageText)) {
                    parent.parent.reader.printDebugLog("Same Text is assigned to TTS engine !!!!");
                }
                // The text is assigned and handled even when it matches the previous text; the
                // comparison above only logs.
                parent.parent.reader.pageText = pageDescription;
                parent.parent.reader.handlePageText();
                parent.parent.reader.printDebugLog("currentPageInformaiton pageIndex " + parent.parent.reader.pageInformation.pageIndex + " fo " + parent.parent.reader.pageInformation.firstCharacterOffsetInPage + " tl " + parent.parent.reader.pageInformation.textLengthInPage + " !!!!!!!!!!!!!!!!!!!!");
            }
            // new Handler() binds to the calling thread's looper, so the page-moved notice runs
            // later on that thread, after this callback returns.
            Handler handler = new Handler();
            Runnable task = new PageInfoMovedTask(this);
            handler.post(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String jsonResult) {
        applyPageInfo(jsonResult);
    }
}

package com.syrevan.epub;

import android.webkit.ValueCallback;

import java.util.ArrayList;

/**
 * Parses a chapter's search results, numbers each match, and always signals chapter finish unless
 * an exception is thrown; then the search goes on to the next chapter.
 */
class SearchResultCallback implements ValueCallback<String> {
    final EpubPageView reader;

    SearchResultCallback(EpubPageView reader) {
        this.reader = reader;
    }

    public void handleSearchResults(String result) {
        try {
            // A null or empty result returns early, so no finish event is sent for it.
            if ((result == null) || result.isEmpty()) return;

            // Clean up JSON-escaped string from evaluateJavascript
            result = result.replace("\\n", "\n");
            result = result.replace("\"", "");
            result = result.replace("\\", "");

            ArrayList searchMatches = reader.parseSearchResults(result);
            if (searchMatches != null) {
                for (int i = 0; i < searchMatches.size(); i++) {
                    SearchResult match = (SearchResult) searchMatches.get(i);
                    // With no listener, matches are still parsed, but nothing is counted.
                    if (reader.searchListener == null) continue;
                    if (match == null) continue;

                    // Skip HTML/BODY matches
                    if (match.nodeName.toLowerCase().equals("html")) continue;
                    if (match.nodeName.toLowerCase().equals("body")) continue;

                    // totalSearchCount runs across chapters and chapterSearchCount within one; both are
                    // set on the match before it is delivered.
                    reader.totalSearchCount++;
                    reader.chapterSearchCount++;
                    match.numberOfSearched = reader.totalSearchCount;
                    match.numberOfSearchedInChapter = reader.chapterSearchCount;
                    reader.searchListener.onKeySearched(match);
                }
            }

            // Notify search finished for this chapter
            SearchResult finished = reader.createSearchFinishedResult();
            // The finish result is built even when there is no listener to receive it.
            if (reader.searchListener != null) {
                reader.searchListener.onSearchFinishedForChapter(finished);
            }
            reader.searchNextChapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String result) {
        handleSearchResults(result);
    }
}

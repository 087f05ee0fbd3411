/*
 * Stores a page index computed by a script into the Parallel given at construction.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class ParallelPageIndexCallback implements ValueCallback<String> {
    final EpubPageView reader;
    final private Parallel parallel;

    ParallelPageIndexCallback(EpubPageView reader, Parallel parallel) {
        this.reader = reader;
        this.parallel = parallel;
    }

    public void applyParallelPageIndex(String result) {
        try {
            int pageIndex;
            // A null or empty result sets page 0. A non-numeric result throws, is printed, and
            // leaves pageIndex unchanged.
            if ((result != null) && (!result.isEmpty())) {
                pageIndex = Integer.parseInt(result);
            } else {
                pageIndex = 0;
            }
            parallel.pageIndex = pageIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String result) {
        applyParallelPageIndex(result);
    }
}

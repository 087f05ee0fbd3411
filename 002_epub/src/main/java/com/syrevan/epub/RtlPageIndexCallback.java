/*
 * Parses a page index from a script and moves the reader there, turning negative indexes positive
 * in RTL layouts.
 */
package com.syrevan.epub;

import android.webkit.ValueCallback;

class RtlPageIndexCallback implements ValueCallback<String> {
    final EpubPageView reader;

    RtlPageIndexCallback(EpubPageView reader) {
        this.reader = reader;
    }

    public void gotoRtlAdjustedPage(String result) {
        try {
            int targetPage;
            // Null or empty results go to page 0; non-numeric ones throw and are printed.
            if ((result != null) && (!result.isEmpty())) {
                targetPage = Integer.parseInt(result);
            } else {
                targetPage = 0;
            }

            // Invert negative page index for RTL layouts
            if (reader.isRTL()) {
                if (targetPage < 0) {
                    // Example: in RTL, -3 becomes 3 and then 4. In a left-to-right layout, a
                    // negative index is passed through unchanged.
                    targetPage = Math.abs(targetPage);
                    targetPage = targetPage + 1;
                }
            }

            reader.gotoPage(targetPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(String result) {
        gotoRtlAdjustedPage(result);
    }
}

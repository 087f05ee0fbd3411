/*
 * When run, relocates whichever web view is current at that moment, passing true as the second
 * argument.
 */
package com.syrevan.epub;

class DeferredWebViewUpdateTask implements Runnable {
    final EpubPageView reader;

    DeferredWebViewUpdateTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.relocateWebView(reader.currentWebView, true);
    }
}

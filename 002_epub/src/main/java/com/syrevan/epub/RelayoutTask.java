/*
 * Relayouts the reader, then shows the final page only for left-to-right layouts; RTL layouts skip
 * that step.
 */
package com.syrevan.epub;

class RelayoutTask implements Runnable {
    final EpubPageView reader;

    RelayoutTask(EpubPageView reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.relayout();

        if (!reader.isRTL()) {
            reader.showFinalPage();
        }
    }
}

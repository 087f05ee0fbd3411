package com.syrevan.epub;

/**
 * Reports a linear-no link click with the converted event position and the current note text.
 */
class LinearLinkNoClickNotifyTask implements Runnable {
    final EpubPageView reader;

    LinearLinkNoClickNotifyTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        // linearNoLinkHref is read when the task runs.
        reader.clickListener.onLinkForLinearNoClicked(
                reader.convertX(reader.lastEventX),
                reader.convertY(reader.lastEventY),
                reader.linearNoLinkHref);
    }
}

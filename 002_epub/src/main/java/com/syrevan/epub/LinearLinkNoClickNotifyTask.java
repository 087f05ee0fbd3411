package com.syrevan.epub;

/**
 * Reports a linear-no link click with the converted selection bounds and the current note text.
 */
class LinearLinkNoClickNotifyTask implements Runnable {
    final EpubPageView reader;

    LinearLinkNoClickNotifyTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        // noteText is read when the task runs.
        reader.clickListener.onLinkForLinearNoClicked(
                reader.convertX(reader.lastSelectionStart),
                reader.convertY(reader.lastSelectionEnd),
                reader.noteText);
    }
}

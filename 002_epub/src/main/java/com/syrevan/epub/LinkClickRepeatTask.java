package com.syrevan.epub;

/**
 * Same report as LinkClickNotifyTask, for a repeated dispatch of the same link.
 */
class LinkClickRepeatTask implements Runnable {
    final EpubPageView reader;
    final private String linkUrl;

    LinkClickRepeatTask(EpubPageView reader, String linkUrl) {
        this.reader = reader;
        this.linkUrl = linkUrl;
    }

    public void run() {
        // The event position is read when the task runs, so they may have changed since it was
        // posted.
        reader.clickListener.onLinkClicked(
                reader.convertX(reader.lastEventX),
                reader.convertY(reader.lastEventY),
                linkUrl);
    }
}

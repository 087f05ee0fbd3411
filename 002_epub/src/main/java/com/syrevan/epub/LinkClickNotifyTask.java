package com.syrevan.epub;

/**
 * Reports a link click with the converted event position and the link URL.
 */
class LinkClickNotifyTask implements Runnable {
    final EpubPageView reader;
    final private String linkUrl;

    LinkClickNotifyTask(EpubPageView reader, String linkUrl) {
        this.reader = reader;
        this.linkUrl = linkUrl;
    }

    public void run() {
        // The event position is read and converted when the task runs.
        reader.clickListener.onLinkClicked(
                reader.convertX(reader.lastEventX),
                reader.convertY(reader.lastEventY),
                linkUrl);
    }
}

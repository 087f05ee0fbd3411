package com.syrevan.epub;

class LinkClickRunnable implements Runnable {

    ReaderWebViewClient host;

    LinkClickRunnable(ReaderWebViewClient host)
    {
        this.host = host;
    }

    /**
     * Runs on the handler's thread after the delay; reads the URL saved in pendingLinkUrl, so a newer
     * click overwrites it.
     */
    public void run(){
        host.reader.enableHardwareLayer();
        host.reader.handleLinkEvent(host.reader.pendingLinkUrl);
    }
}

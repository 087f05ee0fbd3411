/*
 * When run, hands the x and y captured at construction to the reader's click listener,
 * unconverted.
 */
package com.syrevan.epub;

class ClickNotifyTask implements Runnable {
    final EpubPageView reader;
    final private int pageX;
    final private int pageY;

    ClickNotifyTask(EpubPageView reader, int x, int y) {
        this.reader = reader;
        pageX = x;
        pageY = y;
    }

    public void run() {
        reader.clickListener.onClick(pageX, pageY);
    }
}

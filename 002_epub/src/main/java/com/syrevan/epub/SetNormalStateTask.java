/*
 * When run, switches the reader into State.NORMAL through changeState.
 */
package com.syrevan.epub;

class SetNormalStateTask implements Runnable {
    final EpubPageView reader;

    SetNormalStateTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        reader.changeState(State.NORMAL);
    }
}

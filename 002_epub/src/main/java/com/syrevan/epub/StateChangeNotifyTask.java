/*
 * When the task runs, reports the state captured at construction to the reader's state listener.
 */
package com.syrevan.epub;

class StateChangeNotifyTask implements Runnable {
    final EpubPageView reader;
    final private State state;

    StateChangeNotifyTask(EpubPageView reader, State state) {
        this.reader = reader;
        this.state = state;
    }

    public void run() {
        reader.stateListener.onStateChanged(state);
    }
}

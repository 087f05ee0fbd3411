package com.syrevan.epub;

/** Tells the state listener the reader became busy or ready. */
class StateRunnable implements Runnable {
	final ReaderView reader;
	final State state;

	StateRunnable(ReaderView reader, State state) {
		this.reader = reader;
		this.state = state;
	}

	@Override
	public void run() {
		// The state listener must be set when this runs.
		reader.stateListener.onStateChanged(state);
	}
}

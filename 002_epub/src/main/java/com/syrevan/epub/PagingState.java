package com.syrevan.epub;

import android.content.Context;

/** Plays the media overlay of the pages shown. */
class PagingState {
	final Context context;
	BookEventListener listener;
	boolean sequenceBased;

	PagingState(Context context) {
		this.context = context;
	}

	void setListener(BookEventListener listener) {
		this.listener = listener;
	}

	void setSequenceBased(boolean sequenceBased) {
		this.sequenceBased = sequenceBased;
	}

	void reset() {
	}

	void stop() {
	}

	void playFirst() {
	}

	void pause() {
	}

	void play(Parallel parallel) {
	}

	void playByIndex(int index) {
	}

	Parallel getParallel(int index) {
		return null;
	}

	int getCount() {
		return 0;
	}

	void playNext() {
	}

	void playPrev() {
	}

	void resume() {
	}

	boolean isPaused() {
		return false;
	}

	boolean isStarted() {
		return false;
	}
}

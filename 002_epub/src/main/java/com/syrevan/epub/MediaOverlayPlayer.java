package com.syrevan.epub;

import android.content.Context;

import java.util.ArrayList;

/**
 * Plays the media overlay of the pages shown: each parallel's audio clip in turn, its text element
 * marked on the page while it plays, the listener told as each starts and ends and when all have.
 */
class MediaOverlayPlayer implements PlaybackListener {
	static final String MARK_COLOR = "#FFFF00";
	final Context context;
	BookEventListener listener;
	boolean sequenceBased;
	AudioPlayer player;
	/**
	 * Filled lazily by getCount. While it is empty, every count asks the listener again.
	 */
	ArrayList parallels = new ArrayList();
	Parallel current;
	/**
	 * -1 before anything plays, so playNext starts at parallel 0.
	 */
	int index = -1;
	boolean started = false;
	boolean paused = false;

	MediaOverlayPlayer(Context context) {
		this.context = context;
	}

	void setListener(BookEventListener listener) {
		this.listener = listener;
	}

	void setSequenceBased(boolean sequenceBased) {
		this.sequenceBased = sequenceBased;
	}

	/** The pages have changed: what plays stops and the parallels are gathered again when asked for. */
	void reset() {
		stop();
		parallels.clear();
	}

	void stop() {
		if (player != null) player.stop();
		player = null;
		// The listener must be a ReaderView for the mark to be restored.
		if (current != null) ((ReaderView) listener).restoreElementColor();
		current = null;
		index = -1;
		started = false;
		paused = false;
	}

	void playFirst() {
		playByIndex(0);
	}

	void pause() {
		if (player != null) player.pause();
		paused = true;
	}

	void play(Parallel parallel) {
		ReaderView reader = (ReaderView) listener;
		// The old mark is removed before the new one is set, so only one element is marked at a
		// time.
		if (current != null) reader.restoreElementColor();
		current = parallel;
		index = parallel.parallelIndex;
		started = true;
		paused = false;
		reader.changeElementColor(MARK_COLOR, parallel.hash, parallel.pageIndex);
		// One AudioPlayer is reused across parallels until stop drops it.
		if (player == null) {
			player = new AudioPlayer(context);
			player.setListener(this);
		}
		parallel.audio.play(player);
		listener.onParallelStart(parallel);
	}

	void playByIndex(int index) {
		// Indexes out of range are ignored, so playNext after the last and playPrev before the
		// first do nothing.
		if (index >= 0 && index < getCount()) play(getParallel(index));
	}

	Parallel getParallel(int index) {
		if (index < 0 || index >= getCount()) return null;
		return (Parallel) parallels.get(index);
	}

	/** The number of parallels on the pages shown, gathered from the listener on first need. */
	int getCount() {
		if (parallels.isEmpty()) listener.makeParallels(parallels);
		return parallels.size();
	}

	void playNext() {
		playByIndex(index + 1);
	}

	void playPrev() {
		playByIndex(index - 1);
	}

	void resume() {
		// Only a paused player is resumed, but paused is cleared either way.
		if (player != null && paused) player.resume();
		paused = false;
	}

	boolean isPaused() {
		return paused;
	}

	boolean isStarted() {
		return started;
	}

	/** The clip has played: the next one plays, or after the last the listener hears all have. */
	@Override
	public void onEnd() {
		// an end reported after a stop has nothing to go on with
		if (current == null) return;
		listener.onParallelCompleted(current);
		// After the last clip, stop removes the mark before the listener hears that all have
		// ended.
		if (index + 1 < getCount()) {
			playNext();
		} else {
			stop();
			listener.onParallelsCompleted();
		}
	}

	@Override
	public void onProgress(int positionInMs) {
	}
}

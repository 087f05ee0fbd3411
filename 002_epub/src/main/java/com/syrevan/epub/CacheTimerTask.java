package com.syrevan.epub;

import java.util.TimerTask;

/**
 * Asks the UI thread for the next page capture while no capture runs and the weighted load is below
 * pauseCacheThreshold.
 */
class CacheTimerTask extends TimerTask {
	final ReaderView reader;

	CacheTimerTask(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		if (reader.captureInProgress || reader.weightedLoad >= reader.pauseCacheThreshold) return;
		// Set here, before the message, so the next tick does not ask again while this capture is
		// queued.
		reader.captureInProgress = true;
		reader.renderHandler.sendEmptyMessage(RenderHandler.LOAD);
	}
}

package com.syrevan.epub;

import java.util.TimerTask;

/** Lets the weighted load of page turns and captures decay by weightDecreaseStep each tick. */
class WeightTimerTask extends TimerTask {
	final ReaderView reader;

	WeightTimerTask(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// Floored at 0: a load of 3 with a step of 5 becomes 0, not -2.
		reader.weightedLoad = Math.max(0, reader.weightedLoad - reader.weightDecreaseStep);
	}
}

package com.syrevan.epub;

import java.util.ArrayList;
import java.util.Timer;

/** Holds the reader's weight and cache timers, so they stop when the reader leaves its window. */
class TimerHolder {
	final ArrayList<Timer> timers = new ArrayList<Timer>();

	void hold(Timer timer) {
		timers.add(timer);
	}

	void clear() {
		for (int i = 0; i < timers.size(); i++) {
			// A cancelled Timer cannot be scheduled again, so new timers must be made afterwards.
			timers.get(i).cancel();
		}
		timers.clear();
	}
}

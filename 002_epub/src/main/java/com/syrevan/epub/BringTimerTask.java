package com.syrevan.epub;

import java.util.TimerTask;

/** Once no curl runs, has the bring handler swap the curl view and the web view, then stops. */
class BringTimerTask extends TimerTask {
	final ReaderView reader;

	BringTimerTask(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void run() {
		// While a curl runs the task waits for the next tick; once stopped it does nothing.
		if (reader.curlAnimating || reader.bringStopped) return;
		reader.bringHandler.sendEmptyMessage(1);
		// One swap only: the timer is stopped after the message is sent.
		reader.stopBringTask();
	}
}

package com.syrevan.epub;

/** Whether a reader is busy (loading, turning) or ready. */
public enum State {
	/**
	 * Reported to the StateListener through StateRunnable.
	 */
	NORMAL, BUSY
}

package com.syrevan.epub;

/** Hears a reader become busy or ready. */
public interface StateListener {
	/**
	 * Gets each change as StateRunnable delivers it.
	 */
	void onStateChanged(State state);
}

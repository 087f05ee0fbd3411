package com.syrevan.epub;

/** Hears the curl view finish a turn: to the left is back, to the right is forward. */
public interface CurlListener {
	void movedToLeft();
	void movedToRight();
	/**
	 * The defaults do nothing and allow every curl, so a listener need only implement the two
	 * moves.
	 */
	default void moveCancelled() {
	}
	default boolean curlAvailable(boolean isNext) {
		return true;
	}
	default void moveDone() {
	}
}

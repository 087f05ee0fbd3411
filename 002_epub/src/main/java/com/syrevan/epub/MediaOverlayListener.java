package com.syrevan.epub;

/**
 * Hears media overlay playback. The players (TtsPlayer) call the second set of names, which
 * hand on to the first.
 */
public interface MediaOverlayListener {
	void onParallelStarted(Parallel parallel);
	void onParallelEnded(Parallel parallel);
	void onParallelsEnded();

	/**
	 * These defaults only forward, so implementers override the -ed methods. Overriding these
	 * replaces the forwarding.
	 */
	default void onParallelStart(Parallel parallel) {
		onParallelStarted(parallel);
	}

	default void onParallelCompleted(Parallel parallel) {
		onParallelEnded(parallel);
	}

	default void onParallelsCompleted() {
		onParallelsEnded();
	}

	default PageInformation getPageInformationForMediaOverlay() {
		return null;
	}
}

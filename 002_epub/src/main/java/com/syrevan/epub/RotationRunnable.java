package com.syrevan.epub;

/** Once the container page has loaded again after a rotation: shows the current page, as after a reload. */
class RotationRunnable extends ReloadBookRunnable {
	/**
	 * Adds nothing to ReloadBookRunnable; the steps after a rotation are the same.
	 */
	RotationRunnable(ReaderView reader) {
		super(reader);
	}
}

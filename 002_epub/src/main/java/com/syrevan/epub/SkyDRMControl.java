package com.syrevan.epub;

/** DRM control of a book, run by DrmControlTask: the first run initialises it, each later run processes it. */
class SkyDRMControl {
	/**
	 * Set by initialize(), so initialization happens on the first run only.
	 */
	boolean initialized = false;
	Book book;

	void initialize() throws Exception {
		initialized = true;
	}

	void process() throws Exception {
	}
}

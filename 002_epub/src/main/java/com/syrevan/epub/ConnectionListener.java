package com.syrevan.epub;

/** Answers the local server's questions about a request. */
interface ConnectionListener {
	/**
	 * Told of each path the local server is asked for.
	 */
	void connectionRequested(String path);
	/** Content the engine makes itself for this path, or "" for none. */
	String getBuiltInContent(String path);
	Book getBook();
	/** True when the path is to be answered with nothing. */
	boolean isIgnored(String path);
}

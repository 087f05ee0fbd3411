package com.syrevan.epub;

/**
 * Enumeration of reader loading stages.
 */
enum LoadStage {
	/**
	 * The stages are listed in loading order.
	 */
	NONE,
	CONTENTLOADED,
	ENGINELOADED,
	BLANKAPPENDED,
	PAGINATED,
}

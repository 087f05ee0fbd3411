package com.syrevan.epub;

/**
 * Selection state of a highlight layer: none, a selection made, and the way its handles were
 * last dragged.
 */
enum SelectionMode {
	/**
	 * NONE means no selection; each other value means one is made.
	 */
	NONE,
	NORMAL,
	TORIGHT,
	TOLEFT,
}

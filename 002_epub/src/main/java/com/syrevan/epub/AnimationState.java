package com.syrevan.epub;

/**
 * Animation phases used by the reader.
 */
enum AnimationState {
	NONE,
	NORMAL,
	TORIGHT,
	TOLEFT,
}

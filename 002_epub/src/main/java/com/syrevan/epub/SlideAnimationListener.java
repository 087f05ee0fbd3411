package com.syrevan.epub;

import android.view.animation.Animation;

/** Listens to the slide animation of a page turn; the turn itself is done by then. */
class SlideAnimationListener implements Animation.AnimationListener {
	final ReaderView reader;

	SlideAnimationListener(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

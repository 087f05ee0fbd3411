/*
 * Callback contract a SkyLayout uses to report horizontal swipes, long and short presses, and
 * single taps.
 */
package com.sy.book3;

import android.view.MotionEvent;

interface SkyLayoutListener {
	public void onSwipeToLeft(SkyLayout v);
	public void onSwipeToRight(SkyLayout v);
	public void onLongPress(SkyLayout v, MotionEvent e);
	public void onShortPress(SkyLayout v, MotionEvent e);
	public void onSingleTapUp(SkyLayout v, MotionEvent e);
}

package com.syrevan.epub;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The fixed-layout reader's web view: it shows the container page and keeps the last touch point
 * and scroll offset for the reader.
 */
public class FixedWebView extends WebView {
	public int touchX;
	public int touchY;
	public int offsetX;
	public int offsetY;
	WebViewListener eventListener;
	boolean interactionEnabled = true;

	public FixedWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch point is kept before the interaction check, so isLeftTouched still works while
		// touches are blocked.
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// Returning false declines the gesture, so the page neither scrolls nor selects.
		if (!interactionEnabled) return false;
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		offsetX = left;
		offsetY = top;
	}

	/** Whether the last touch fell on the left page; a single page is always the left one. */
	public boolean isLeftTouched() {
		if (eventListener == null || !eventListener.isDoublePaged()) return true;
		// The scroll offset turns the view x into content x, and the left half of the range is the
		// left page. With offset 500, touch 300 and range 1600, 800 is not under 800, so the touch
		// is on the right page.
		return touchX + computeHorizontalScrollOffset() < computeHorizontalScrollRange() / 2;
	}

	public void setInteractionEnabled(boolean enabled) {
		interactionEnabled = enabled;
	}

	public int getViewScrollX() {
		return computeHorizontalScrollOffset();
	}

	public int getViewScrollY() {
		return computeVerticalScrollOffset();
	}

	public int getViewContentWidth() {
		return computeHorizontalScrollRange();
	}

	public int getViewContentHeight() {
		return computeVerticalScrollRange();
	}

	/** The width the whole content is drawn at, in view pixels. */
	public int getDrawWidth() {
		return computeHorizontalScrollRange();
	}

	public void shutdown() {
		stopLoading();
	}

	public void resetState() {
		touchX = 0;
		touchY = 0;
		offsetX = 0;
		offsetY = 0;
	}
}

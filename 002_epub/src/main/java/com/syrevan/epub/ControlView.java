package com.syrevan.epub;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A transparent view over the pages that turns them: a tap in a navigation area at either side or
 * a swipe turns to that side's page, a tap between them is reported to the click listener. The web view
 * below sees every touch too: it keeps the touch point, selects text on a long press and passes taps to the page.
 */
public class ControlView extends View {
	ReaderView reader;
	boolean interactionEnabled = true;
	float downX;
	long downTime;

	public ControlView(Context context) {
		super(context);
	}

	public void setListener(ReaderView reader) {
		this.reader = reader;
	}

	public void setInteractionEnabled(boolean enabled) {
		interactionEnabled = enabled;
	}

	/** Called when the pages have moved on the screen; the navigation areas follow the view's width. */
	public void updateLayout(Rect webViewRect, float scale, boolean animated) {
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!interactionEnabled || reader == null) return false;
		// The web view gets every event before the checks below, so it keeps the touch point and
		// sees long presses even when a turn follows.
		reader.webView.dispatchTouchEvent(event);
		float x = event.getX();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downTime = event.getEventTime();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = x - downX;
			// At least 1 ms, so the speed below never divides by zero.
			long time = Math.max(1, event.getEventTime() - downTime);
			// Example: a 1000-pixel-wide view with ratio 0.2 has 200-pixel navigation areas at
			// each edge.
			float area = getWidth() * reader.navigationAreaWidthRatio;
			if (reader.isSelecting) {
				// the long press that selected keeps its selection, a later touch ends it
				if (time < ViewConfiguration.getLongPressTimeout()) reader.processLongClickEnded();
			} else if (Math.abs(dx) > getWidth() / 20 && Math.abs(dx) / time > reader.swipeSpeedForPageTransition) {
				// A swipe is over width / 20 pixels (integer division: 54 on a 1080-wide view) and
				// faster than the set speed in pixels per ms, such as 300 pixels in 150 ms = 2. A
				// finger moving left (dx < 0) goes to the right page.
				if (dx < 0) reader.curlToRight();
				else reader.curlToLeft();
			} else if (x < area) {
				reader.curlToLeft();
			} else if (x > getWidth() - area) {
				reader.curlToRight();
			} else if (reader.clickListener != null) {
				reader.clickListener.onClick((int) x, (int) event.getY());
			}
		}
		// Every event is taken, also during a selection, so the rest of the gesture comes to this
		// view.
		return true;
	}
}

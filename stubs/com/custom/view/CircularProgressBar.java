package com.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for a circular progress view library (not served here): a grey ring with an arc in the
 * progress paint, from the top clockwise, for the progress out of 100.
 */
public class CircularProgressBar extends View {
	private final Paint mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setColor(0xFFDDDDDD);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setColor(Color.GRAY);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public Paint getmProgressColorPaint() {
		return mProgressColorPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
		mBackgroundColorPaint.setStrokeWidth(stroke);
		mProgressColorPaint.setStrokeWidth(stroke);
		RectF ring = new RectF((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
				(getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
		canvas.drawArc(ring, 0, 360, false, mBackgroundColorPaint);
		canvas.drawArc(ring, -90, progress * 3.6f, false, mProgressColorPaint);
	}
}

package com.syrevan.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the OpenGL page-curl view (not rebuilt): a plain View that draws the current page
 * from its page provider (two pages side by side in view mode 2) and, when a drag across it ends,
 * turns one page without animation and tells its listener. Render mode and render rect are GL
 * settings and are ignored.
 */
public class CurlView extends View {
	public boolean autoCurling;
	public boolean evenPageCount;
	public boolean isAnimating;
	public boolean isFirstChapter;
	public boolean isLastChapter;
	private CurlPageSourceInterface pageProvider;
	private SizeChangeListener sizeObserver;
	private CurlListener curlListener;
	private final CurlRenderer leftPage = new CurlRenderer();
	private final CurlRenderer rightPage = new CurlRenderer();
	private final float[] margins = new float[4];
	private int currentIndex;
	private int viewMode = 1;
	private float downX = -1;

	public CurlView(Context context, boolean translucent) {
		super(context);
	}

	public void setPageProvider(CurlPageSourceInterface pageProvider) {
		this.pageProvider = pageProvider;
		invalidate();
	}

	public void setSizeChangedObserver(SizeChangeListener observer) {
		this.sizeObserver = observer;
	}

	public void setCurlListener(CurlListener listener) {
		this.curlListener = listener;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		invalidate();
	}

	public void setMargins(float left, float top, float right, float bottom) {
		margins[0] = left;
		margins[1] = top;
		margins[2] = right;
		margins[3] = bottom;
		invalidate();
	}

	public void setRenderMode(int renderMode) {
	}

	public void setRenderRect(float left, float right, float top, float bottom) {
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		int count = pageProvider == null ? 0 : pageProvider.getPageCount();
		currentIndex = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public void setAnimating(boolean isAnimating) {
		this.isAnimating = isAnimating;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeObserver != null) sizeObserver.onPageSizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouchEvent(event);
	}

	/** A drag that ends left of where it began turns forward, one that ends right of it turns back. */
	public boolean handleTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
			float dx = event.getX() - downX;
			downX = -1;
			boolean isNext = dx < 0;
			int target = currentIndex + (isNext ? 1 : -1);
			int count = pageProvider == null ? 0 : pageProvider.getPageCount();
			if (Math.abs(dx) < getWidth() / 10f || target < 0 || target >= count
					|| (curlListener != null && !curlListener.curlAvailable(isNext))) {
				if (curlListener != null) curlListener.moveCancelled();
				return true;
			}
			// the listener still reads the index the turn started from (ReaderView maps it to the new page)
			if (curlListener != null) {
				if (isNext) curlListener.movedToRight();
				else curlListener.movedToLeft();
			}
			currentIndex = target;
			invalidate();
			if (curlListener != null) curlListener.moveDone();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageProvider == null) return;
		int w = getWidth(), h = getHeight();
		Rect page = new Rect((int) (w * margins[0]), (int) (h * margins[1]), w - (int) (w * margins[2]), h - (int) (h * margins[3]));
		if (viewMode == 2) {
			// the back of the page before on the left, the front of the current one on the right
			Rect left = new Rect(page.left, page.top, page.centerX(), page.bottom);
			page.left = page.centerX();
			if (currentIndex > 0) {
				leftPage.reset();
				pageProvider.drawCurlPage(leftPage, left.width(), left.height(), currentIndex - 1);
				leftPage.draw(canvas, left, 2);
			}
		}
		if (currentIndex < pageProvider.getPageCount()) {
			rightPage.reset();
			pageProvider.drawCurlPage(rightPage, page.width(), page.height(), currentIndex);
			rightPage.draw(canvas, page, 1);
		}
	}
}

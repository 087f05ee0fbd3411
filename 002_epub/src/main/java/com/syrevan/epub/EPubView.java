package com.syrevan.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A highlight layer over the page (EpubPageView's highlightLayerBottom and highlightLayerTop). The
 * bottom one draws the page's highlights, with a note icon at the end of a noted one (the top one
 * instead when they are drawn on the front); the top one draws the selection and its two handles,
 * which it lets the reader drag: the page tells the caret under the finger (CaretCallback).
 */
class EPubView extends View {
	final EpubPageView reader;
	final boolean isTop;
	SelectionListener selectionListener;
	Caret[] handles = { new Caret(), new Caret() };
	Caret activeCaret;
	Caret touchCaret = new Caret();
	SelectionMode selectionMode = SelectionMode.NONE;
	/** TORIGHT while the end handle is dragged, TOLEFT for the start one. */
	SelectionMode direction = SelectionMode.NONE;
	private final Paint paint = new Paint();

	EPubView(Context context, EpubPageView reader, boolean isTop) {
		super(context);
		this.reader = reader;
		this.isTop = isTop;
	}

	Caret getStart() {
		// isFirst decides which handle is the start, whichever one was dragged.
		return handles[0].isFirst ? handles[0] : handles[1];
	}

	Caret getEnd() {
		return handles[0].isFirst ? handles[1] : handles[0];
	}

	/** The handle earlier in the chapter is the first. */
	void updateCaretOrder() {
		// Equal offsets make handle 0 the first, so exactly one handle is always first.
		handles[0].isFirst = handles[0].offsetInChapter <= handles[1].offsetInChapter;
		handles[1].isFirst = !handles[0].isFirst;
	}

	void reset() {
		selectionMode = SelectionMode.NONE;
		direction = SelectionMode.NONE;
		activeCaret = null;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		// Highlights go on one layer only: the top one when drawn on the front, otherwise the
		// bottom one. Custom drawing leaves both empty.
		if (isTop == reader.isDrawingHighlightOnFront && !reader.isCustomDrawHighlight) {
			HighlightRectList rects = reader.highlightRects;
			for (int i = 0; i < rects.size(); i++) {
				HighlightRect rect = rects.get(i);
				if (rect.pageIndex != reader.currentPageIndex || rect.highlight == null) continue;
				// The highlight's colour with alpha 0x60 (about 38%): 0xFFFF0000 becomes
				// 0x60FF0000.
				paint.setColor(rect.selected ? reader.selectionColor : (rect.highlight.color & 0xFFFFFF) | 0x60000000);
				canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
				Rect icon = reader.getNoteIconRect(i);
				if (icon != null) {
					// The note icon uses the highlight's colour, fully opaque.
					paint.setColor(rect.highlight.color | 0xFF000000);
					canvas.drawRect(icon, paint);
				}
			}
		}
		if (!isTop || selectionMode == SelectionMode.NONE) return;
		HighlightRectList selection = reader.currentSelectionInformation.rects;
		paint.setColor(reader.selectionColor);
		for (int i = 0; selection != null && i < selection.size(); i++) {
			HighlightRect rect = selection.get(i);
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
		}
		if (reader.isCustomDrawCaret) return;
		paint.setColor(reader.selectorColor);
		for (Caret handle : handles) {
			// The start handle stands at its caret's left edge, the end handle at its right edge.
			float x = handle.isFirst ? handle.x : handle.x + handle.width;
			// A bar 2 dp wide, with a knob of 6 dp radius under the caret.
			canvas.drawRect(x - density, handle.y, x + density, handle.y + handle.height, paint);
			canvas.drawCircle(x, handle.y + handle.height + 6 * density, 6 * density, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activeCaret = null;
			// Only the top layer with a selection takes touches; returning false lets them through
			// to the views below.
			if (!isTop || selectionMode == SelectionMode.NONE) return false;
			for (Caret handle : handles) {
				if (handle.contains(x, y)) activeCaret = handle;
			}
			// With no handle under the finger, the rest of the gesture is not sent to this view.
			return activeCaret != null;
		}
		touchCaret.setCaret(x, y);
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// activeCaret is set here: moves come only after a down that returned true on a
			// handle.
			direction = activeCaret.isFirst ? SelectionMode.TOLEFT : SelectionMode.TORIGHT;
			float density = getResources().getDisplayMetrics().density;
			// View pixels to CSS pixels relative to the web view: at density 2, x 300 with the web
			// view's left at 100 gives 100.
			String script = String.format(Locale.US, "getCaret(%d,%d)", (int) ((x - reader.convertX(0)) / density), (int) ((y - reader.convertY(0)) / density));
			reader.currentWebView.evaluateJavascript(script, new CaretCallback(this));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			reader.notifySelection(false);
		}
		return true;
	}
}

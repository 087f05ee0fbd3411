package com.syrevan.epub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The rectangles of a highlight or of the selection. The page script's getRects answers with a
 * JSON list of {left,top,right,bottom,pageIndex}, in CSS pixels on the rectangle's own page; they
 * are kept in the reader's pixels. A list is drawn by the reader's highlight layers, which are
 * redrawn when rectangles come in.
 */
public class HighlightRectList {
	private final ArrayList<HighlightRect> rects = new ArrayList<HighlightRect>();
	private final EpubPageView reader;

	public HighlightRectList(EpubPageView reader) {
		this.reader = reader;
	}

	/** The flag (true where a stored highlight's rectangles are fetched) leaves the parse the same. */
	public HighlightRectList(String json, EpubPageView reader, boolean isFetched) throws Exception {
		this.reader = reader;
		// Script rectangles are in CSS pixels, and density turns them into view pixels. A left of
		// 100 at density 2 lands 200 past convertX(0).
		float density = reader.getResources().getDisplayMetrics().density;
		// Malformed JSON or a missing key throws from the constructor, and no list is built.
		JSONArray list = new JSONArray(reader.cleanScriptString(json));
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			HighlightRect rect = new HighlightRect();
			// convertX(0) and convertY(0) are where the page origin falls in the reader, so every
			// edge is shifted by them.
			rect.left = reader.convertX(0) + (float) item.getDouble("left") * density;
			rect.top = reader.convertY(0) + (float) item.getDouble("top") * density;
			rect.right = reader.convertX(0) + (float) item.getDouble("right") * density;
			rect.bottom = reader.convertY(0) + (float) item.getDouble("bottom") * density;
			rect.pageIndex = item.getInt("pageIndex");
			rects.add(rect);
		}
	}

	public int size() {
		return rects.size();
	}

	public HighlightRect get(int index) {
		return rects.get(index);
	}

	public void addAll(HighlightRectList list) {
		rects.addAll(list.rects);
		redraw();
	}

	/**
	 * clear does not redraw here; addAll redraws once with the new rectangles.
	 */
	public void setRectList(HighlightRectList list) {
		rects.clear();
		addAll(list);
	}

	public void remove(HighlightRect rect) {
		rects.remove(rect);
		redraw();
	}

	public void clear() {
		rects.clear();
		redraw();
	}

	private void redraw() {
		// Nothing is drawn before the highlight layers exist. postInvalidate may be called from
		// any thread.
		if (reader.highlightLayerTop == null) return;
		reader.highlightLayerTop.postInvalidate();
		reader.highlightLayerBottom.postInvalidate();
	}
}

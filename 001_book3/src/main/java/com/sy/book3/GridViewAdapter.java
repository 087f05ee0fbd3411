package com.sy.book3;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The app-theme grid of the settings: one cell (layoutResourceId, a LinearLayout) per theme of
 * app.themeImages (MainSettingFragment.getData, theme i+1 at position i), its thumbnail and its
 * caption; the current theme's cell is marked.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
	private int layoutResourceId;
	private SyApplication app;

	public GridViewAdapter(Context context, int layoutResourceId, SyApplication app) {
		// The adapter shows app.themeImages itself, so the grid follows that list, and position i
		// is theme i+1.
		super(context, layoutResourceId, app.themeImages);
		this.layoutResourceId = layoutResourceId;
		this.app = app;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A recycled row is reused as it is, so every field below is set again because the old
			// cell may belong to another theme.
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((ImageView)row.findViewById(R.id.item_icon)).setImageBitmap(item.getImage());
		((TextView)row.findViewById(R.id.item_title)).setText(item.getTitle());
		// Themes count from 1 and positions from 0, so position 2 is marked when apptheme is 3. An
		// unmarked cell is cleared because a recycled row may still carry the mark.
		row.setBackgroundColor(position+1 == app.setting.apptheme ? 0xAABFFF00 : Color.TRANSPARENT);
		return row;
	}
}

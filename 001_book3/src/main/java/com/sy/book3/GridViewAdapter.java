package com.sy.book3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The app-theme grid of the settings: one cell (layoutResourceId, a LinearLayout) per theme, its
 * thumbnail from R.array.image_ids and its caption; the current theme's cell is marked. The items
 * are made once into app.themeImages, theme i+1 at position i.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
	private int layoutResourceId;
	private SyApplication app;

	public GridViewAdapter(Context context, int layoutResourceId, SyApplication app) {
		super(context, layoutResourceId, loadThemeImages(context, app));
		this.layoutResourceId = layoutResourceId;
		this.app = app;
	}

	private static List<ImageItem> loadThemeImages(Context context, SyApplication app) {
		if (app.themeImages.isEmpty()) {
			TypedArray array = context.getResources().obtainTypedArray(R.array.image_ids);
			for (int i = 0; i < array.length(); i++) {
				app.themeImages.add(new ImageItem(BitmapFactory.decodeResource(context.getResources(), array.getResourceId(i, -1)), GeneralUtil.getAppThemeString(context, i+1)));
			}
			array.recycle();
		}
		return app.themeImages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((ImageView)row.findViewById(R.id.item_icon)).setImageBitmap(item.getImage());
		((TextView)row.findViewById(R.id.item_title)).setText(item.getTitle());
		row.setBackgroundColor(position+1 == app.setting.apptheme ? 0xAABFFF00 : Color.TRANSPARENT);
		return row;
	}
}

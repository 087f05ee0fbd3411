// Stand-in for the outside com.custom.view drag-and-drop list (not served by any registry):
// shows each item's text (toString) in the given row layout and moves an item on a drop.
package com.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DragNDropAdapter<T> extends BaseAdapter {
	private Context context;
	private int itemLayout, textId;
	private ArrayList<T> items;

	public DragNDropAdapter(Context context, int itemLayout, int textId, ArrayList<T> items) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.textId = textId;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
		((TextView)row.findViewById(textId)).setText(String.valueOf(items.get(position)));
		return row;
	}

	// the item at from is taken out of the list and put back at to
	public void onDrop(int from, int to) {
		if (from < 0 || from >= items.size() || to < 0 || to >= items.size()) return;
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}
}

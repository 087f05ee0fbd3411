// Stand-in for the outside com.custom.view drag-and-drop list (not served by any registry):
// told when a row of a DragNDropListView is picked up, moved and let go.
package com.custom.view;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onStartDrag(View itemView);
	void onDrag(int x, int y, ListView listView);
	void onStopDrag(View itemView);
}

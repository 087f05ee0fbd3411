// Stand-in for the outside com.custom.view drag-and-drop list (not served by any registry):
// told that the row at which was swiped sideways off the list.
package com.custom.view;

public interface RemoveListener {
	void onRemove(int which);
}

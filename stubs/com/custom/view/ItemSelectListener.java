// Stand-in for the outside com.custom.view drag-and-drop list (not served by any registry):
// told that the row at which was tapped.
package com.custom.view;

public interface ItemSelectListener {
	void onItemSelect(int which);
}

// Stand-in for the outside com.custom.view drag-and-drop list (not served by any registry):
// told that the row at from was dropped at position to.
package com.custom.view;

public interface DropListener {
	void onDrop(int from, int to);
}

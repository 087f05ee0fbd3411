/*
 * Grid view that only widens computeVerticalScrollOffset to public, returning the framework's
 * value unchanged.
 */
package com.sy.book3;

import android.content.Context;
import android.widget.GridView;

class SkyGridView extends GridView {

	public SkyGridView(Context context) {
		super(context);
	}


	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
}

package com.sy.book3;

import android.content.Context;

/**
 * StatisticsFragment makes one and drops it; it holds and does nothing.
 */
public class Utils {
	/**
	 * The context is not kept, so any value, null included, is accepted.
	 */
	public Utils(Context context) {
	}
}

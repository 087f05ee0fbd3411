package com.sy.book3.slidingmenu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of activity_main: the first child is the menu list, the second the content. The menu lies
 * under the content; showing it slides the content aside by the menu's width.
 */
public class MainLayout extends FrameLayout {
	private boolean menuShown = false;

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShown() {
		return menuShown;
	}

	public void toggleMenu() {
		// The flag flips before the slide starts, so isMenuShown reports the target state while
		// the animation still runs.
		menuShown = !menuShown;
		View menu = getChildAt(0);
		View content = getChildAt(1);
		// Only the translation moves, and the content keeps its layout bounds. A menu not yet laid
		// out has width 0, so the content does not move.
		content.animate().translationX(menuShown ? menu.getWidth() : 0).setDuration(250);
	}

	public void hideMenu() {
		if (menuShown) toggleMenu();
	}
}

package com.sy.book3;

/**
 * One row of the sliding menu: its icon (0 for none) and its title; the counter text is not shown.
 */
public class SlideMenuModel {
	private int icon;
	private String title;
	/**
	 * No constructor sets this, so every row is a plain item and never a group header.
	 */
	private boolean isGroupHeader = false;

	public SlideMenuModel(int icon, String title, String counter) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public boolean isGroupHeader() {
		return isGroupHeader;
	}
}

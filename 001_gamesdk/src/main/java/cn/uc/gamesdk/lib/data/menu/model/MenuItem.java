/*
 * A mutable bean for one menu entry, filled field by field through setters. Int fields start at 0
 * and reference fields at null until set.
 */
package cn.uc.gamesdk.lib.data.menu.model;

/** One entry of a menu. */
public class MenuItem {
	private String defaultIcon;
	/**
	 * Margins are raw ints with no unit conversion here.
	 */
	private int marginLeft;
	private int marginRight;
	private String title;
	private int titleFontSize;
	/**
	 * Font colours are ARGB ints, like those in MenuBubble; 0 means transparent if never set.
	 */
	private int defaultFontColor;
	private int selectedFontColor;
	private String selectedBackgroundIcon;
	private String selectedIcon;
	/**
	 * Null when the entry was given no action, so callers of getAction must handle null.
	 */
	private MenuAction action;
	/**
	 * Null when the entry has no badge.
	 */
	private MenuBubble bubble;

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public void setDefaultFontColor(int defaultFontColor) {
		this.defaultFontColor = defaultFontColor;
	}

	public void setSelectedFontColor(int selectedFontColor) {
		this.selectedFontColor = selectedFontColor;
	}

	public void setSelectedBackgroundIcon(String selectedBackgroundIcon) {
		this.selectedBackgroundIcon = selectedBackgroundIcon;
	}

	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	public MenuAction getAction() {
		return action;
	}

	public void setAction(MenuAction action) {
		this.action = action;
	}

	public MenuBubble getBubble() {
		return bubble;
	}

	public void setBubble(MenuBubble bubble) {
		this.bubble = bubble;
	}
}

/*
 * A mutable badge style for a menu item, filled through setters; colours are ARGB ints as used by
 * android.graphics.Color.
 */
package cn.uc.gamesdk.lib.data.menu.model;

import android.graphics.Color;

/** The badge on a menu item, fed by a service. */
public class MenuBubble {
	/**
	 * These defaults are plain constants. A new instance starts with every colour at 0, fully
	 * transparent, and fontSize 0, so whoever fills it must apply the defaults.
	 */
	public static final int DEFAULT_BACKGROUND_COLOR = Color.RED;
	public static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	private int backgroundColor;
	private int borderColor;
	private int fontColor;
	private int fontSize;
	private String service;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}
}

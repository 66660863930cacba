/*
 * An immutable value holder. The constructor takes all thirteen values in a fixed order, and each
 * getter returns one of them unchanged. Nothing is validated, so null paths or zero sizes pass
 * straight through to the caller.
 */
package cn.uc.gamesdk.lib.config.floater.model;

/** The hidden area under a dragged floater: art paths, sizes in dip, text and its colours. */
public class HiddenAreaConfig {
	private final String backgroundPath;
	private final int areaWidth;
	private final int areaHeight;
	private final int iconWidth;
	private final int iconHeight;
	private final String iconPath;
	private final String highlightIconPath;
	private final String text;
	private final int textMarginTop;
	private final int textMarginBottom;
	/**
	 * Colours are kept as text, unparsed; the format is whatever the caller supplied.
	 */
	private final String textColor;
	private final String highlightTextColor;
	/**
	 * The text size is stored exactly as given, with no unit conversion here.
	 */
	private final int textSize;

	/**
	 * Argument order: background, area width then height, icon width then height, normal then
	 * highlight icon path, text, top then bottom margin, normal then highlight colour, and size.
	 * Neighbouring parameters share types, so swapped arguments still compile.
	 */
	public HiddenAreaConfig(String backgroundPath, int areaWidth, int areaHeight, int iconWidth, int iconHeight,
			String iconPath, String highlightIconPath, String text, int textMarginTop, int textMarginBottom,
			String textColor, String highlightTextColor, int textSize) {
		this.backgroundPath = backgroundPath;
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.iconPath = iconPath;
		this.highlightIconPath = highlightIconPath;
		this.text = text;
		this.textMarginTop = textMarginTop;
		this.textMarginBottom = textMarginBottom;
		this.textColor = textColor;
		this.highlightTextColor = highlightTextColor;
		this.textSize = textSize;
	}

	public String getBackgroundPath() {
		return backgroundPath;
	}

	public int getAreaWidth() {
		return areaWidth;
	}

	public int getAreaHeight() {
		return areaHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getHighlightIconPath() {
		return highlightIconPath;
	}

	public String getText() {
		return text;
	}

	public int getTextMarginTop() {
		return textMarginTop;
	}

	public int getTextMarginBottom() {
		return textMarginBottom;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getHighlightTextColor() {
		return highlightTextColor;
	}

	public int getTextSize() {
		return textSize;
	}
}

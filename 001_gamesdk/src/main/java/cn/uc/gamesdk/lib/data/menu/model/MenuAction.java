package cn.uc.gamesdk.lib.data.menu.model;

/** What a menu item does when tapped; hash, params and menuStat are read by nothing. */
public class MenuAction {
	private final String business;
	private final String url;

	/**
	 * Only business and url are kept; the other three arguments are dropped.
	 */
	public MenuAction(String business, String hash, String params, String menuStat, String url) {
		this.business = business;
		this.url = url;
	}

	public String getBusiness() {
		return business;
	}

	public String getUrl() {
		return url;
	}
}

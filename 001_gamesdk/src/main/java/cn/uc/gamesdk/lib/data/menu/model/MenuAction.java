package cn.uc.gamesdk.lib.data.menu.model;

/** What a menu item does when tapped. */
public class MenuAction {
	private final String business;
	private final String hash;
	private final String params;
	private final String menuStat;
	private final String url;

	public MenuAction(String business, String hash, String params, String menuStat, String url) {
		this.business = business;
		this.hash = hash;
		this.params = params;
		this.menuStat = menuStat;
		this.url = url;
	}

	public String getBusiness() {
		return business;
	}

	public String getHash() {
		return hash;
	}

	public String getParams() {
		return params;
	}

	public String getMenuStat() {
		return menuStat;
	}

	public String getUrl() {
		return url;
	}
}

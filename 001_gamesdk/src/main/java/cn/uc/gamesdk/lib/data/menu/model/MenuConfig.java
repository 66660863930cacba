/*
 * Holds a parsed menu's item list. It is null until setMenuItems, which keeps the given list
 * itself.
 */
package cn.uc.gamesdk.lib.data.menu.model;

import java.util.List;

/** A parsed menu. */
public class MenuConfig {
	private List<MenuItem> menuItems;

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}
}

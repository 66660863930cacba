/*
 * Builds a cached MenuConfig from a JSON object read through a stream chosen by subclass-supplied
 * file and asset paths. getMenu loads it lazily. loadMenuConfig reads and parses the text, creates
 * the MenuConfig, and lets the subclass read its extra fields. It then turns each menuItems entry
 * into a MenuItem with an action and a bubble. Read or top-level parse failures are logged, and
 * menu stays null.
 */
package cn.uc.gamesdk.core.config;

import android.content.Context;
import android.graphics.Color;

import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuAction;
import cn.uc.gamesdk.lib.data.menu.model.MenuBubble;
import cn.uc.gamesdk.lib.data.menu.model.MenuConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuItem;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicMenuParser extends BaseConfigParser
{

	private static final String TAG = "BasicMenuParser";

	/**
	 * Cached result, set only once the top-level text has parsed; while it is null, getMenu
	 * reloads.
	 */
	protected MenuConfig menu = null;

	private void parseAction(MenuItem menuItem, JSONObject jsonAction)
			throws JSONException
	{

		// Every action field falls back to an empty string, so a missing key never throws here.
		String business = jsonAction.optString("business", "");
		String hash = jsonAction.optString("hash", "");
		String params = jsonAction.optString("params", "");
		String menuStat = jsonAction.optString("menuStat", "");
		String url = jsonAction.optString("url", "");

		menuItem.setAction(new MenuAction(business, hash, params, menuStat, url));
	}

	private void loadMenuConfig(Context context)
	{

		InputStream stream = null;
		try
		{
			stream = openStream();

			// With no stream the text stays empty, and new JSONObject("") throws JSONException,
			// which is logged below.
			String paramsStr = "";
			if (stream != null)
			{
				paramsStr = StreamUtil.readToString(stream);
			}

			JSONObject params = new JSONObject(paramsStr);

			// Created only after the text parses, so a malformed file leaves menu null;
			// parseExtras and parseMenuItems then fill this same object in that order.
			menu = new MenuConfig();

			parseExtras(params);

			parseMenuItems(params);

		}
		catch (IOException e)
		{
			Logger.error(TAG, "parseMenuParamsJson", "io",
					"menu config file not found!", e, 3, "core_4.0.0.5");
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "parseMenuParamsJson", "json",
					"menu config file JSON parse error!", e, 3,
					"core_4.0.0.5");
		}
		finally
		{
			// 无论如何要保证stream能关闭
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					Logger.error(TAG, "parseMenuParamsJson", "io",
							"close stream error!", e, 3, "core_4.0.0.5");
				}
			}
		}
	}

	private void parseBubble(MenuItem menuItem, JSONObject jsonBubble)
			throws JSONException
	{
		MenuBubble menuBubble = new MenuBubble();
		menuBubble.setBackgroundColor(jsonBubble.optInt("backgroundColor",
				MenuBubble.DEFAULT_BACKGROUND_COLOR));
		menuBubble.setBorderColor(jsonBubble.optInt("borderColor",
				MenuBubble.DEFAULT_BORDER_COLOR));
		menuBubble.setFontColor(jsonBubble.optInt("fontColor", Color.WHITE));
		menuBubble.setFontSize(jsonBubble.optInt("fontSize", 10));
		// Unlike the defaulted fields above, service is required: a bubble without it throws, and
		// that aborts parsing of the whole list.
		menuBubble.setService(jsonBubble.getString("service"));

		menuItem.setBubble(menuBubble);
	}

	private void parseMenuItems(JSONObject params)
	{
		try
		{
			// A missing menuItems array, or any item lacking action or bubble, jumps to the catch
			// below, so setMenuItems is skipped instead of keeping the items parsed so far.
			JSONArray jsonMenuItems = params.getJSONArray("menuItems");

			List<MenuItem> menuItems = new ArrayList<MenuItem>();
			for (int i = 0; i < jsonMenuItems.length(); i++)
			{
				JSONObject jsonMenuItem = jsonMenuItems.getJSONObject(i);

				MenuItem menuItem = new MenuItem();

				menuItem.setDefaultIcon(jsonMenuItem.optString("defaultIcon", ""));
				menuItem.setMarginLeft(jsonMenuItem.optInt("marginLeft", 1));
				menuItem.setMarginRight(jsonMenuItem.optInt("marginRight", 1));

				menuItem.setTitle(jsonMenuItem.optString("title", ""));
				menuItem.setTitleFontSize(jsonMenuItem.optInt("titleFontSize", 5));
				menuItem.setDefaultFontColor(jsonMenuItem.optInt("defaultFontColor",
						-13816531));
				menuItem.setSelectedFontColor(jsonMenuItem.optInt("selectedFontColor",
						-13816531));

				menuItem.setSelectedBackgroundIcon(jsonMenuItem.optString("selectedBackgroundIcon", ""));
				menuItem.setSelectedIcon(jsonMenuItem.optString("selectedIcon", ""));

				parseAction(menuItem, jsonMenuItem.getJSONObject("action"));

				parseBubble(menuItem, jsonMenuItem.getJSONObject("bubble"));

				String state = menuItem.getAction().getBusiness();
				// An item whose action business is "hidden" is dropped unless hiddenButtonSwitch
				// is enabled; any other business value is always kept.
				if (SwitchConfig.isEnabled("hiddenButtonSwitch")
						|| !"hidden".equals(state))
				{
					menuItems.add(menuItem);
				}
			}

			menu.setMenuItems(menuItems);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 读取配置文件需要子类实现
	protected abstract String getAssetPath();

	protected abstract String getFilePath();

	public InputStream openStream()
	{
		return openConfigStream(getFilePath(), getAssetPath());
	}

	protected abstract void parseExtras(JSONObject params);

	/**
	 * Returns null if loading failed, and each later call then tries to load again.
	 */
	public MenuConfig getMenu(Context context)
	{
		if (menu == null)
		{
			loadMenuConfig(context);
		}
		return menu;
	}

}

/*
 * Supplies the float menu's file and asset paths to BasicMenuParser and parses no extra settings.
 */
package cn.uc.gamesdk.core.config;

import org.json.JSONObject;

/**
 * 悬浮菜单配置：files目录下的 conf/floatMenu.json，否则为预置的 asset
 */
public class FloatMenuParser extends BasicMenuParser
{

	/**
	 * Relative to the app's files dir.
	 */
	public static final String CONFIG_PATH = "conf/floatMenu.json";

	public static final String ASSET_CONFIG_PATH = "ucgamesdk/config/floatMenu.json";

	@Override
	protected String getAssetPath()
	{
		return ASSET_CONFIG_PATH;
	}

	@Override
	protected String getFilePath()
	{
		return CONFIG_PATH;
	}

	// 悬浮菜单只有菜单项，没有额外配置
	@Override
	protected void parseExtras(JSONObject params)
	{
	}
}

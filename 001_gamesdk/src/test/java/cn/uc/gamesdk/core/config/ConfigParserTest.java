/*
 * Checks that the service-config parser and the float-menu parser read JSON from the app's files
 * dir when a file is there, fall back to the shipped asset otherwise, and return null for
 * truncated JSON. Each test runs on the Robolectric application context, which is also placed in
 * GlobalVars.context before each test.
 */
package cn.uc.gamesdk.core.config;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;

import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuBubble;
import cn.uc.gamesdk.lib.data.menu.model.MenuConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuItem;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
	/**
	 * Template for one menu item with three slots: the title, the action's business, and extra
	 * bubble fields appended after 'service'. For example, format(ITEM, "Shop", "shop", "") yields
	 * a bubble holding only {'service':'s'}.
	 */
	private static final String ITEM = "{'title':'%s','action':{'business':'%s','url':'u'},'bubble':{'service':'s'%s}}";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		GlobalVars.context = context;
	}

	/**
	 * Resolves the path against the files dir and creates its parent directories, so a nested
	 * config path can be written on the first call.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(context.getFilesDir(), path);
		file.getParentFile().mkdirs();
		// Single quotes become double quotes, so test JSON can be written without escaping.
		Files.write(file.toPath(), text.replace('\'', '"').getBytes("UTF-8"));
	}

	@Test
	public void serviceConfigFromAssetThenFromFilesDir() throws Exception {
		// No file in the files dir yet, so the asset is read, and it holds an empty array.
		assertEquals(0, new SdkServiceConfigParser().loadServiceConfig().length());
		write(SdkServiceConfigParser.CONFIG_PATH, "[{'service':'a'}]");
		assertEquals("a", new SdkServiceConfigParser().loadServiceConfig().getJSONObject(0).getString("service"));
		// The truncated JSON "{" makes the parser return null rather than throw.
		write(SdkServiceConfigParser.CONFIG_PATH, "{");
		assertNull(new SdkServiceConfigParser().loadServiceConfig());
	}

	@Test
	public void floatMenu() throws Exception {
		// shipped asset: no items
		assertTrue(new FloatMenuParser().getMenu(context).getMenuItems().isEmpty());

		write(FloatMenuParser.CONFIG_PATH, "{'menuItems':[" + String.format(ITEM, "Shop", "shop", "")
				+ "," + String.format(ITEM, "Secret", "hidden", ",'fontColor':5,'fontSize':12") + "]}");
		MenuConfig menu = new FloatMenuParser().getMenu(context);
		// Only "Shop" is left because the item with business "hidden" is dropped while the
		// hidden-button switch is off.
		assertEquals(1, menu.getMenuItems().size());
		MenuItem item = menu.getMenuItems().get(0);
		assertEquals("Shop", item.getTitle());
		// The JSON gives no margin, so this 1 is the parser's default.
		assertEquals(1, item.getMarginLeft());
		assertEquals("shop", item.getAction().getBusiness());
		assertEquals("u", item.getAction().getUrl());
		MenuBubble bubble = item.getBubble();
		// The bubble JSON has only 'service', so the colours and the font size all come from
		// defaults.
		assertEquals(MenuBubble.DEFAULT_BACKGROUND_COLOR, bubble.getBackgroundColor());
		assertEquals(MenuBubble.DEFAULT_BORDER_COLOR, bubble.getBorderColor());
		assertEquals(Color.WHITE, bubble.getFontColor());
		assertEquals(10, bubble.getFontSize());
		assertEquals("s", bubble.getService());

		// the hidden item stays when the saved system.config turns the switch on
		context.getSharedPreferences(SwitchConfig.PREFS, Context.MODE_PRIVATE).edit()
				.putString(SwitchConfig.SYSTEM_CONFIG, "{\"switches\":{\"hiddenButtonSwitch\":1}}").commit();
		// A fresh parser reads the switch from the shared preferences written just above.
		menu = new FloatMenuParser().getMenu(context);
		assertEquals(2, menu.getMenuItems().size());
		// The second item keeps its own fontSize of 12 instead of the default 10.
		assertEquals(12, menu.getMenuItems().get(1).getBubble().getFontSize());

		write(FloatMenuParser.CONFIG_PATH, "{'menuItems':");
		assertNull(new FloatMenuParser().getMenu(context));
	}
}

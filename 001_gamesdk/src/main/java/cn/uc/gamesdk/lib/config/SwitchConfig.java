package cn.uc.gamesdk.lib.config;

import android.content.Context;

import cn.uc.gamesdk.lib.global.GlobalVars;

import org.json.JSONObject;

/**
 * Switches from the saved system.config reply: its data's "switches" object, kept in the shared preferences PREFS
 * under SYSTEM_CONFIG. A switch is on when its value is 1 or true.
 */
public class SwitchConfig {
	public static final String PREFS = "ucgamesdk";
	public static final String SYSTEM_CONFIG = "systemConfig";

	public static boolean isEnabled(String name) {
		try {
			String saved = GlobalVars.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.getString(SYSTEM_CONFIG, null);
			// This parses the saved text on every call, not the copy SettingsStore keeps.
			JSONObject switches = saved == null ? null : new JSONObject(saved).optJSONObject("switches");
			if (switches == null) {
				return false;
			}
			Object value = switches.opt(name);
			// true, 1 and "1" count as on. "true" as a string and 1.0 count as off.
			return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value));
		} catch (Exception e) {
			// Broken saved text reads as all switches off.
			return false;
		}
	}
}

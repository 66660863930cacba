/*
 * Wraps the shared preferences file SwitchConfig.PREFS. The keyed getters and setters read and
 * write it directly, and the setters use commit. The settings getters read an in-memory copy of
 * the saved system.config reply, which settings() loads on first use and setSystemConfig replaces.
 * Methods that touch that copy are synchronized on the class.
 */
package cn.uc.gamesdk.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.lib.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's saved settings (shared preferences PREFS). The getters without a setter read the "settings" of the
 * saved system.config reply, which loadConfig reads into memory.
 */
public class SettingsStore {
	private static final String RES_FLAG = "resFlag";
	private static final String CHANNEL_ID = "channelId";
	private static final String LAST_REQUEST_TIME = "lastRequestTime";
	private static final String RESOURCE_SIZE = "resourceSize";
	private static final String RESOURCE_VERSION = "resourceVersion";
	private static final String ORIENTATION = "orientation";

	/**
	 * Stays null until loadConfig or setSystemConfig runs; settings() fills it lazily.
	 */
	private static JSONObject config;

	private static SharedPreferences prefs() {
		return GlobalVars.context.getSharedPreferences(SwitchConfig.PREFS, Context.MODE_PRIVATE);
	}

	/** (Re)reads the saved system.config reply. */
	public static synchronized void loadConfig() {
		try {
			// A missing reply reads as "{}", and malformed text falls back to an empty object, so
			// the settings getters return their defaults in both cases.
			config = new JSONObject(prefs().getString(SwitchConfig.SYSTEM_CONFIG, "{}"));
		} catch (JSONException e) {
			config = new JSONObject();
		}
	}

	/** Saves the data of a system.config reply. */
	public static synchronized void setSystemConfig(JSONObject data) {
		// commit writes the preference synchronously before the in-memory copy is swapped, so both
		// agree once this returns.
		prefs().edit().putString(SwitchConfig.SYSTEM_CONFIG, data.toString()).commit();
		config = data;
	}

	private static synchronized JSONObject settings() {
		if (config == null) {
			loadConfig();
		}
		JSONObject settings = config.optJSONObject("settings");
		// An absent or non-object "settings" gives a fresh empty object. For example,
		// getForceResetFlag then returns 0 and getNineGameApkUrl returns "".
		return settings == null ? new JSONObject() : settings;
	}

	public static int getNineGameDownloadSwitch() {
		return settings().optInt("nineGameDownloadSwitch", 0);
	}

	public static int getForceResetFlag() {
		return settings().optInt("forceResetFlag", 0);
	}

	public static String getNineGameApkUrl() {
		return settings().optString("nineGameApkUrl", "");
	}

	public static String getResFlag() {
		return prefs().getString(RES_FLAG, null);
	}

	public static void setResFlag(String resFlag) {
		prefs().edit().putString(RES_FLAG, resFlag).commit();
	}

	public static void setChannelId(String channelId) {
		prefs().edit().putString(CHANNEL_ID, channelId).commit();
	}

	public static long getLastRequestTime() {
		// -1 means no request time has been saved yet.
		return prefs().getLong(LAST_REQUEST_TIME, -1L);
	}

	public static void setLastRequestTime(long time) {
		prefs().edit().putLong(LAST_REQUEST_TIME, time).commit();
	}

	public static void setResourceSize(long size) {
		prefs().edit().putLong(RESOURCE_SIZE, size).commit();
	}

	public static String getResourceVersion() {
		return prefs().getString(RESOURCE_VERSION, "");
	}

	public static void setResourceVersion(String version) {
		prefs().edit().putString(RESOURCE_VERSION, version).commit();
	}

	/**
	 * Tells a saved orientation apart from none, which getOrientation cannot do because it returns
	 * null in both cases.
	 */
	public static boolean hasOrientation() {
		return prefs().contains(ORIENTATION);
	}

	public static String getOrientation() {
		return prefs().getString(ORIENTATION, null);
	}

	public static void setOrientation(String orientation) {
		prefs().edit().putString(ORIENTATION, orientation).commit();
	}
}

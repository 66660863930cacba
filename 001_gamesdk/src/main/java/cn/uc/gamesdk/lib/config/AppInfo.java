/*
 * Reads the game's identity from the package manager: the package name as its id, the version code
 * (0 if the package cannot be found) and the manifest meta-data "channel" as a string.
 */
package cn.uc.gamesdk.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The game app's id, version and channel.
 */
public class AppInfo {

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The manifest's meta-data "channel", empty when it has none. */
	public static String getAppChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("channel");
			// String.valueOf handles meta-data that Android has already parsed as a number. For
			// example, a channel of 1001 arrives as an Integer and is returned as "1001".
			return channel == null ? "" : String.valueOf(channel);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

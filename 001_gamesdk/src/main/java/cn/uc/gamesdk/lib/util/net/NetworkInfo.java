package cn.uc.gamesdk.lib.util.net;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The type of the active network.
 */
public class NetworkInfo {

	/** "WIFI", "MOBILE", ... or "NONE" when not connected. */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network still connecting counts as "NONE"; otherwise the platform's type name is
		// returned as is.
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}
}

package cn.uc.gamesdk.lib.global;

import android.content.Context;

/**
 * State shared across the SDK, set by the game (context, serverUrl, paymentInfo, gameName) and by the SDK itself.
 */
public class GlobalVars {
	public static Context context;
	/** The SDK server's address; no default host, the caller sets it. */
	public static String serverUrl;
	public static boolean initSucceeded = false;
	public static String packChannelId;
	public static String resFlag;
	public static PaymentInfo paymentInfo;
	public static String gameName;
	public static boolean devMode = false;
	public static boolean debugMode = false;
	public static String currentSid;
}

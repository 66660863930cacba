/*
 * Reads device identifiers from the telephony, Wi-Fi and settings services, mapping null results
 * to an empty string, and for IMEI, IMSI and MAC any exception too. The install id is different:
 * it is made once and kept in the app's ucgamesdk shared preferences.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.lib.log.Logger;

import java.util.UUID;

/**
 * 设备标识：IMEI、IMSI、MAC地址、系统ID，以及首次使用时生成并保存的安装ID。取不到时返回空串。
 */
public class DeviceIdProvider {
	private static final String TAG = "DeviceIdProvider";

	private static final String PREFS_NAME = "ucgamesdk";
	private static final String KEY_INSTALL_ID = "installId";

	/**
	 * The cast result can be null where there is no telephony service; isSimReady checks that,
	 * while the id getters rely on their catch blocks.
	 */
	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 设备ID，即IMEI */
	public static String getDeviceId(Context context) {
		return getImei(context);
	}

	public static String getImei(Context context) {
		try {
			String imei = getTelephonyManager(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Logger.warn(TAG, "getImei", "无法读取IMEI: " + e);
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			String imsi = getTelephonyManager(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			Logger.warn(TAG, "getImsi", "无法读取IMSI: " + e);
			return "";
		}
	}

	/** SIM卡是否可用 */
	public static boolean isSimReady(Context context) {
		TelephonyManager tm = getTelephonyManager(context);
		// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Logger.warn(TAG, "getMacAddress", "无法读取MAC地址: " + e);
			return "";
		}
	}

	/** 系统的ANDROID_ID */
	public static String getOsId(Context context) {
		// Only null is mapped to an empty string here; an exception from the resolver reaches the
		// caller.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 首次调用时生成的UUID，此后保持不变 */
	public static synchronized String getInstallId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned and later
			// calls read the same value.
			prefs.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}
}

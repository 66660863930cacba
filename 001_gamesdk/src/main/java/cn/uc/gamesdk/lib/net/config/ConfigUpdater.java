package cn.uc.gamesdk.lib.net.config;

import cn.uc.gamesdk.lib.config.SettingsStore;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.MultiRequest;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.net.request.SystemConfig;

import org.json.JSONObject;

/**
 * Keeps the saved system.config reply up to date.
 */
public class ConfigUpdater {
	private static final String TAG = "ConfigUpdater";

	/** How long a saved config is used before it is asked for again. */
	private static final long INTERVAL = 24 * 60 * 60 * 1000L;

	/** True when the config was never asked for, or not within the interval (a last request time of -1 forces it). */
	public static boolean needUpdate() {
		long last = SettingsStore.getLastRequestTime();
		// INTERVAL is 86,400,000 ms; a last time 1,000 ms ago gives false, one 86,400,001 ms ago
		// gives true.
		return last < 0 || System.currentTimeMillis() - last > INTERVAL;
	}

	/**
	 * Takes the system.config reply of the combined request, else asks for it (again up to retries times), and
	 * saves its data. The callback, when given, gets 0 and the data, or the failure code.
	 */
	public static void update(int retries, UniversalCallback<JSONObject> callback) {
		// A reply already fetched by the combined request is used first and saves a round trip.
		Response response = MultiRequest.getInstance().takeResult("system.config", true);
		// With retries 2 and no combined reply, up to three sends are made; the loop stops at the
		// first success.
		for (int i = 0; (response == null || !response.isSuccess()) && i <= retries; i++) {
			SystemConfig request = new SystemConfig();
			request.setDebug(GlobalVars.debugMode);
			response = RequestSender.send("system.config", request, "core_4.0.0.5");
		}
		if (response.isSuccess()) {
			SettingsStore.setSystemConfig(response.getData());
			// The time is set after the data is saved, so needUpdate stays false for the next
			// interval.
			SettingsStore.setLastRequestTime(System.currentTimeMillis());
		} else {
			Logger.warn(TAG, "update", "system.config失败: " + response.getCode());
			// -1 makes needUpdate true at the next check.
			SettingsStore.setLastRequestTime(-1L);
		}
		if (callback != null) {
			callback.callback(response.isSuccess() ? 0 : response.getCode(),
					response.isSuccess() ? response.getData() : null);
		}
	}
}

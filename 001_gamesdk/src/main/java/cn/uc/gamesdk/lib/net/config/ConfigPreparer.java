package cn.uc.gamesdk.lib.net.config;

import cn.uc.gamesdk.lib.config.SettingsStore;

/**
 * Readies a config update: marks the request as made, so that needUpdate is false for others while it runs
 * (ConfigUpdater.update sets the time again, or clears it on failure).
 */
public class ConfigPreparer {

	/**
	 * Call before update begins, so checks of needUpdate made meanwhile see a fresh time.
	 */
	public static void prepare() {
		SettingsStore.setLastRequestTime(System.currentTimeMillis());
	}
}

package cn.uc.gamesdk.core.view.widget;

import cn.uc.gamesdk.lib.config.SettingsStore;

/**
 * Where the SDK's downloads come from.
 */
public class DownloadPathProvider {

    /** The 9Game client APK's url from the saved config, empty when it has none. */
    public static String getNineGameApkPath() {
        // Read from the saved settings on each call; empty when the config has no url.
        return SettingsStore.getNineGameApkUrl();
    }
}

package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.config.SettingsStore;
import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.CacheCleaner;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;

/**
 * The local resources: the released version, its check against the download record of a resFlag, and their reset.
 */
public class ResourceManager {
    private static final String TAG = "ResourceManager";

    private static volatile String loadedVersion;

    /** Whether a resource check is running. */
    public static class ResourceChecker {
        /**
         * volatile, so isChecking on other threads sees the flag without locking.
         */
        private static volatile boolean checking = false;

        public static boolean isChecking() {
            return checking;
        }
    }

    /** Deletes the released resources and their records; the stored resFlag goes too when clearResFlag. */
    public static synchronized void reset(boolean clearResFlag) {
        Logger.debug(TAG, "reset", "重置资源");
        CacheCleaner.delete(new File(ResourceHelper.getSdkDir(), "release"));
        DatabaseHelper.getTaskExecutor().deleteAll();
        // Set to empty, not null, since getLocalVersion uses empty to mean no released version.
        SettingsStore.setResourceVersion("");
        SettingsStore.setResourceSize(0);
        loadedVersion = null;
        if (clearResFlag) {
            SettingsStore.setResFlag(null);
        }
    }

    /** The released version, empty when none. */
    public static String getLocalVersion() {
        return SettingsStore.getResourceVersion();
    }

    public static String getLoadedVersion() {
        return loadedVersion;
    }

    /** The version whose resources are used from now on. */
    public static void loadVersion(String version) {
        loadedVersion = version;
    }

    /**
     * True when the local version is the one recorded for the resFlag and its resources are released; that version
     * is then loaded.
     */
    public static boolean checkVersion(String localVersion, String resFlag) {
        // Set for the whole check and cleared in finally, even if the lookup throws.
        ResourceChecker.checking = true;
        try {
            // An empty resFlag skips the lookup and leaves the record null, so the check fails.
            DownloadTaskInfo record = StringUtils.isEmpty(resFlag) ? null : ResourceHelper.findRecord(resFlag);
            String[] files = new File(ResourceHelper.getReleaseDir(localVersion, false)).list();
            boolean ok = StringUtils.isNotEmpty(localVersion) && record != null
                    && localVersion.equals(record.getVersionCode()) && files != null && files.length > 0;
            if (ok) {
                loadVersion(localVersion);
            }
            return ok;
        } finally {
            ResourceChecker.checking = false;
        }
    }
}

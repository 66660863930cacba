package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.env.DeviceInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * Where the resource packages are released (ucgamesdk/release/&lt;version&gt; under the app's data dir), their
 * download records, and the jars shipped in the assets (common/jars).
 */
public class ResourceHelper {
    private static final String TAG = "ResourceHelper";

    /** The SDK's dir under the app's data dir. */
    public static String getSdkDir() {
        return DeviceInfo.getDataDir() + File.separator + "ucgamesdk";
    }

    public static String getReleaseDir(String version, boolean create) {
        // String.valueOf turns a null version into a dir named "null" rather than throwing.
        File dir = new File(getSdkDir() + File.separator + "release", String.valueOf(version));
        if (create) {
            // The mkdirs result is ignored; the path is returned whether or not the dir exists.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String[] getJarNames() {
        try {
            // A missing asset dir or a failed listing gives an empty array, never null.
            String[] names = DeviceInfo.getAssets().list("common" + File.separator + "jars");
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** The latest download record of the resFlag, or null. */
    public static DownloadTaskInfo findRecord(String resFlag) {
        return DatabaseHelper.getTaskExecutor().find(resFlag);
    }

    /** (Re)reads the released resources of the loaded version; false when there are none. */
    public static boolean prepare() {
        // The loaded version wins. The stored local version is used only when nothing is loaded
        // yet.
        String version = ResourceManager.getLoadedVersion();
        if (StringUtils.isEmpty(version)) {
            version = ResourceManager.getLocalVersion();
        }
        // File.list returns null for a missing dir, so a missing dir and an empty dir both make
        // prepare return false.
        String[] files = StringUtils.isEmpty(version) ? null : new File(getReleaseDir(version, false)).list();
        Logger.debug(TAG, "prepare", "资源版本 " + version + ": " + (files == null ? 0 : files.length) + " 个文件");
        return files != null && files.length > 0;
    }
}

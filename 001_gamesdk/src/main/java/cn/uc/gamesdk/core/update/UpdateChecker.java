package cn.uc.gamesdk.core.update;

import android.os.Bundle;

import cn.uc.gamesdk.core.config.ResourceHelper;
import cn.uc.gamesdk.core.config.ResourceManager;
import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.download.Downloader;
import cn.uc.gamesdk.lib.util.net.NetworkInfo;
import cn.uc.gamesdk.update.IncrementUpdateChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads and releases the full resource package of a resFlag at init; after init asks the update service
 * (003's IncrementUpdateChecker) about the current resources.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    /**
     * Set by requestUpdate and read by getUpdatePackage. It is volatile so that a reader on
     * another thread sees the latest write.
     */
    private static volatile String updatePackage;

    private static volatile DownloadTaskInfo downloadData;

    /** The resFlag's package among the server's files: &lt;server&gt;/files/&lt;resFlag&gt;.zip. */
    public static String getResourceUrl(String resFlag) {
        try {
            // The path starts with "/", so it replaces any path in serverUrl. For example, a
            // server url with path /api/ and resFlag abc gives /files/abc.zip on the same host.
            return new URL(new URL(GlobalVars.serverUrl), "/files/" + resFlag + ".zip").toString();
        } catch (Exception e) {
            // A malformed or missing serverUrl gives null instead of throwing.
            return null;
        }
    }

    /** Downloads the package (only on WIFI when wifiOnly); getUpdatePackage then gives its file. */
    public static boolean requestUpdate(String url, String resFlag, boolean wifiOnly) {
        // This returns false without touching updatePackage, so the previous result stays.
        if (StringUtils.isEmpty(url)
                || wifiOnly && !"WIFI".equalsIgnoreCase(NetworkInfo.getNetworkType(GlobalVars.context))) {
            return false;
        }
        File target = new File(ResourceHelper.getSdkDir() + File.separator + "update", resFlag + ".zip");
        target.getParentFile().mkdirs();
        // The old package is removed first, so a stale file is never taken as this download.
        target.delete();
        boolean ok = new Downloader().download(url, target.getPath(), null);
        Logger.debug(TAG, "requestUpdate", url + ": " + ok);
        // It is cleared on failure, so getUpdatePackage never returns a file from an earlier
        // request.
        updatePackage = ok ? target.getPath() : null;
        return ok;
    }

    public static String getUpdatePackage() {
        return updatePackage;
    }

    /** Unzips the package into the dir. */
    public static boolean extract(String zip, String dir) {
        // null means no package was downloaded, so nothing is opened.
        if (zip == null) {
            return false;
        }
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                // Entries land under dir by their stored names. Parents are made here for files
                // whose directory entry comes later or is absent.
                for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        copy(in, file);
                    }
                }
            } finally {
                // The archive is closed even when an entry fails. A failure partway leaves the
                // entries already written.
                in.close();
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "extract", "解压失败: " + zip, e);
            return false;
        }
    }

    /**
     * This copies only the current entry, since ZipInputStream reports end of stream at the
     * entry's end. It leaves the archive stream open.
     */
    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Loads the download record of the current resFlag, which the update service starts from. */
    public static void loadDownloadData() {
        // startUpdateService uses whatever record was loaded last; it may be null.
        downloadData = ResourceHelper.findRecord(GlobalVars.resFlag);
    }

    /**
     * Asks the update service, in the background, for a newer package of the current resources; the callback, when
     * given, gets the service's status and its "data" (null when the request failed).
     */
    public static void startUpdateService(final UniversalCallback<Bundle> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading the volatile field once keeps the null check and the use on the same
                // record.
                DownloadTaskInfo current = downloadData;
                Bundle params = new Bundle();
                params.putString("currResource", GlobalVars.resFlag);
                params.putString("currResourceVer",
                        current != null ? current.getVersionCode() : ResourceManager.getLocalVersion());
                params.putString("upResource", GlobalVars.resFlag);
                Bundle result = IncrementUpdateChecker.checkUpdate(params);
                Logger.debug(TAG, "startUpdateService", "status=" + result.getInt("status"));
                if (callback != null) {
                    // The callback runs on this background thread, not the main thread.
                    callback.callback(result.getInt("status"), result.getBundle("data"));
                }
            }
        }).start();
    }
}

package cn.uc.gamesdk.core.update;

import android.os.Bundle;

import cn.uc.gamesdk.core.config.ResourceHelper;
import cn.uc.gamesdk.core.config.ResourceManager;
import cn.uc.gamesdk.lib.config.SettingsStore;
import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.CacheCleaner;
import cn.uc.gamesdk.lib.util.FileSizeUtils;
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
 * Downloads and releases resource packages: the full package of a resFlag at init, and after init the increment
 * that the update service (003's IncrementUpdateChecker) offers for the current resources.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    private static volatile String updatePackage;

    private static volatile DownloadTaskInfo downloadData;

    /** The resFlag's package among the server's files: &lt;server&gt;/files/&lt;resFlag&gt;.zip. */
    public static String getResourceUrl(String resFlag) {
        try {
            return new URL(new URL(GlobalVars.serverUrl), "/files/" + resFlag + ".zip").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads the package (only on WIFI when wifiOnly); getUpdatePackage then gives its file. */
    public static boolean requestUpdate(String url, String resFlag, boolean wifiOnly) {
        if (StringUtils.isEmpty(url)
                || wifiOnly && !"WIFI".equalsIgnoreCase(NetworkInfo.getNetworkType(GlobalVars.context))) {
            return false;
        }
        File target = new File(ResourceHelper.getSdkDir() + File.separator + "update", resFlag + ".zip");
        target.getParentFile().mkdirs();
        target.delete();
        boolean ok = new Downloader().download(url, target.getPath(), null);
        Logger.debug(TAG, "requestUpdate", url + ": " + ok);
        updatePackage = ok ? target.getPath() : null;
        return ok;
    }

    public static String getUpdatePackage() {
        return updatePackage;
    }

    /** Unzips the package into the dir. */
    public static boolean extract(String zip, String dir) {
        if (zip == null) {
            return false;
        }
        try {
            String root = new File(dir).getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                    File file = new File(dir, entry.getName());
                    if (!file.getCanonicalPath().startsWith(root)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        copy(in, file);
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "extract", "解压失败: " + zip, e);
            return false;
        }
    }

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

    private static void copyDir(File from, File to) throws Exception {
        File[] files = from.listFiles();
        to.mkdirs();
        for (int i = 0; files != null && i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                copyDir(files[i], target);
            } else {
                InputStream in = new FileInputStream(files[i]);
                try {
                    copy(in, target);
                } finally {
                    in.close();
                }
            }
        }
    }

    /** Loads the download record of the current resFlag, which the update service starts from. */
    public static void loadDownloadData() {
        downloadData = ResourceHelper.findRecord(GlobalVars.resFlag);
    }

    /**
     * Asks the update service, in the background, for a newer package of the current resources; a full package
     * (resourceType 1) is released into the new version's dir, an increment over a copy of the current one. The
     * new version is used from the next start. The callback, when given, gets 0 and the new version, or the
     * service's status (-1 when nothing was released).
     */
    public static void startUpdateService(final UniversalCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resFlag = GlobalVars.resFlag;
                DownloadTaskInfo current = downloadData;
                String version = current != null ? current.getVersionCode() : ResourceManager.getLocalVersion();
                Bundle params = new Bundle();
                params.putString("currResource", resFlag);
                params.putString("currResourceVer", version);
                params.putString("upResource", resFlag);
                Bundle result = IncrementUpdateChecker.checkUpdate(params);
                Bundle data = result.getBundle("data");
                int status = result.getInt("status");
                String newVersion = data == null ? "" : data.getString("resourceVer");
                if (status != 1 || StringUtils.isEmpty(newVersion) || newVersion.equals(version)) {
                    done(callback, status == 1 ? -1 : status, null);
                    return;
                }
                boolean incremental = data.getInt("resourceType") != 1;
                String dir = ResourceHelper.getReleaseDir(newVersion, false);
                try {
                    CacheCleaner.delete(new File(dir));
                    if (incremental) {
                        copyDir(new File(ResourceHelper.getReleaseDir(version, false)), new File(dir));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "startUpdateService", "复制资源失败", e);
                    done(callback, -1, null);
                    return;
                }
                if (!requestUpdate(data.getString("resourceUrl"), resFlag, true)
                        || !extract(getUpdatePackage(), dir)) {
                    done(callback, -1, null);
                    return;
                }
                DownloadTaskInfo info = new DownloadTaskInfo();
                info.setResFlag(resFlag);
                info.setVersionCode(newVersion);
                info.setIncremental(incremental);
                info.setFinished(true);
                info.setState(1);
                info.setSize(FileSizeUtils.getFileSize(dir));
                if (DatabaseHelper.getTaskExecutor().insert(info) != -1L) {
                    SettingsStore.setResourceSize(info.getSize());
                    SettingsStore.setResourceVersion(newVersion);
                }
                done(callback, 0, newVersion);
            }
        }).start();
    }

    private static void done(UniversalCallback<String> callback, int code, String version) {
        Logger.debug(TAG, "startUpdateService", "code=" + code + ", version=" + version);
        if (callback != null) {
            callback.callback(code, version);
        }
    }
}

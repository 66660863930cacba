/*
 * Checks each installed resource APK against the server through "res.pkginfo.get", downloads a
 * full APK or a patch into the cache directory, and installs it by copying or patching into the
 * resource directory and renaming it over the old file. updateApk is the entry point: acquire
 * increments a per-package reference count, and if the entry is already marked loaded the call
 * only releases it. Otherwise checkAndUpdate queries the server, downloads, applies the update,
 * and release records the outcome and drops the entry once the count reaches zero. checkAllApks
 * runs this for every file in the resource directory, asyncCheckResApk runs checkAllApks on a new
 * thread, and asyncUpdate runs one package on its own thread.
 */
package cn.uc.gamesdk.core.res;

import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.download.Downloader;
import cn.uc.gamesdk.lib.util.hash.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源APK更新管理器，使用引用计数处理并发请求及多APK更新的操作
 */
public class ResApkUpdater {
    // LOG TAG
    private static final String TAG = "ResApkUpdateMgr";
    // 实例
    private static volatile ResApkUpdater instance = null;
    // 更新类型
    private class UpdateType {
        /**
         * upd_type codes from the server response: 0 means nothing to update, 1 a full APK, 2 a
         * patch.
         */
        public static final int TYPE_NONE = 0;
        public static final int TYPE_FULL = 1;
        public static final int TYPE_PATCH = 2;
    }
    // 更新标识
    private class UpdateFlag {
        /**
         * FLAG_UNSET leaves upd_flag out of the request; FLAG_FORCE sends 1 after a patch fails.
         */
        public static final int FLAG_NONE = 0;
        public static final int FLAG_FORCE = 1;
        public static final int FLAG_UNSET = -1; // 未设置
    }
    // 引用计数器定义
    private class RefEntry {
        /**
         * refCount counts callers between acquire and release; loaded holds the outcome given to
         * the latest release.
         */
        public volatile int refCount;
        public volatile boolean loaded = false;
    }
    // 更新信息定义
    private class UpdateInfo {
        public final int updateType;
        public final String pkgAddr;
        /**
         * optInt defaults to 0, so a missing upd_type reads as TYPE_NONE; a missing pkg_addr reads
         * as an empty string.
         */
        UpdateInfo(JSONObject respData) {
            updateType = respData.optInt("upd_type");
            pkgAddr = respData.optString("pkg_addr");
        }
    }
    // 缓存目录
    private String cacheDir = null;
    // 引用更新计数器集合
    private Map<String, RefEntry> refEntries;
    // 构造
    private ResApkUpdater() {
        // A plain HashMap, so every access below synchronizes on the map itself.
        refEntries = new HashMap<String, ResApkUpdater.RefEntry>();
        cacheDir = GlobalVars.context.getCacheDir().getAbsolutePath();
    }
    // 获取单实例
    public static ResApkUpdater getInstance() {
        if(instance == null) {
            synchronized(ResApkUpdater.class) {
                if(instance == null) {
                    instance = new ResApkUpdater();
                }
            }
        }
        return instance;
    }
    // 获取信息
    private RefEntry acquire(String pkgName) {
        // A new entry starts at zero and is incremented at once, so the first caller sees a count
        // of 1.
        synchronized (refEntries) {
            RefEntry entry;
            if(refEntries.containsKey(pkgName)) {
                entry = refEntries.get(pkgName);
            } else {
                entry = new RefEntry();
                refEntries.put(pkgName, entry);
            }
            ++entry.refCount;
            return entry;
        }
    }
    // 释放信息
    private void release(String pkgName, boolean isEnabled) {
        synchronized (refEntries) {
            // Must follow an acquire for the same name, otherwise get returns null; when the count
            // reaches zero the entry is removed, so the next acquire starts again with loaded
            // false.
            RefEntry entry = refEntries.get(pkgName);
            entry.loaded = isEnabled;
            --entry.refCount;
            if(entry.refCount <= 0) {
                refEntries.remove(pkgName);
            }
        }
    }
    // 检查更新
    private synchronized boolean checkAndUpdate(ApkPackage pkg, int flag) {
        String pkgName = pkg.getPackageName();
        RefEntry entry = getRefEntry(pkgName);
        // Example: two updateApk calls for one package both acquire (count 2) while loaded is
        // false; the first passes through this synchronized method and releases with true (count
        // 1), so the second finds loaded true here, skips the server and releases (count 0, entry
        // removed).
        boolean result = entry.loaded;
        if(!result) {
            UpdateInfo updateInfo = requestUpdateInfo(pkg, flag);
            if(updateInfo == null) {
                result = false;
            } else {
                switch(updateInfo.updateType) {
                case UpdateType.TYPE_NONE:
                    // 无需更新
                    result = true;
                    break;
                case UpdateType.TYPE_PATCH:
                case UpdateType.TYPE_FULL:
                    // Both types download the file at pkgAddr first; applyUpdate then chooses
                    // between patching and copying.
                    result = downloadApk(updateInfo);
                    if(result) {
                        result = applyUpdate(pkg, updateInfo);
                    }
                    break;
                default:
                    result = false;
                    break;
                }
            }
        }
        // Called exactly once per entry to this method, matching the caller's acquire.
        release(pkgName, result);
        return result;
    }
    // 应用更新
    private boolean applyUpdate(ApkPackage pkg, UpdateInfo updateInfo) {
        Logger.debug(TAG, "update", "");
        boolean result = false;
        if(updateInfo != null) {
            if(UpdateType.TYPE_PATCH == updateInfo.updateType) {
                result = combinePatch(pkg, updateInfo);
            } else if(UpdateType.TYPE_FULL == updateInfo.updateType) {
                result = replaceApk(pkg, updateInfo);
            }
            // Success also requires ResApkLoader to report ready.
            result = result && resetApkLoad();
        }
        return result;
    }
    // 下载APK包
    private boolean downloadApk(UpdateInfo updateInfo) {
        Logger.debug(TAG, "down", "");
        boolean success = false;
        Downloader downloader = new Downloader();
        // The file name is a hash of the URL, so an existing file for the same URL is reused
        // without downloading.
        String targetName = HashUtils.stringHash(updateInfo.pkgAddr);
        String targetPath = cacheDir + File.separator + targetName;
        File file = new File(targetPath);
        if (file.exists()) {
            success = true;
        } else {
            success = downloader.download(updateInfo.pkgAddr, targetPath, null);
            Logger.debug(TAG, "down", "下载" + (success ? "成功" : "失败"));
        }
        return success;
    }
    // 向服务端请求更新信息
    private UpdateInfo requestUpdateInfo(ApkPackage pkg, int forceFlag) {
        UpdateInfo info = null;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("pkg_ver", pkg.getVersion());
            jsonParams.put("pkg_name", pkg.getPackageName());
            // With FLAG_UNSET, upd_flag is left out of the request.
            if(forceFlag != UpdateFlag.FLAG_UNSET) {
                jsonParams.put("upd_flag", forceFlag);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "check", "请求参数组织失败");
            return info;
        }
        Response resp = RequestSender
                        .send(null, "res.pkginfo.get", jsonParams.toString(), "core_4.0.0.5");
        // 更新信息
        if(resp == null || !resp.isSuccess()) {
            Logger.error(TAG, "check", "资源APK版本检查失败");
        } else {
            JSONObject data = resp.getData();
            info = new UpdateInfo(data);
        }
        return info;
    }
    // 获取引用计数对象
    private RefEntry getRefEntry(String pkgName) {
        // Returns null for a package that has not been acquired.
        synchronized (refEntries) {
            return refEntries.get(pkgName);
        }
    }
    // 打补丁APK包
    private boolean combinePatch(ApkPackage pkg, UpdateInfo updateInfo) {
        Logger.debug(TAG, "combine", "");
        boolean success = false;
        // 路径
        String targetName = HashUtils.stringHash(updateInfo.pkgAddr);
        String patch = cacheDir + File.separator + targetName;
        // The patched output is written into the resource directory under the hashed name and then
        // renamed over the installed APK.
        String dstApk = ApkPackage.getResDir() + File.separator + targetName;
        String srcApk = pkg.getPath();
        // patch
        boolean res = SdkResPatch.patch(srcApk, dstApk, patch);
        Logger.debug(TAG, "combine", "打patch" + (res ? "成功" : "失败"));
        // 如果patch失败，立马全量更新
        if (!res) {
            Logger.debug(TAG, "combine", "patch失败，立即发起全量更新");
            // acquire comes first because the nested checkAndUpdate releases once; the outer entry
            // is still marked not loaded, so the forced request really goes out, and the same
            // thread can re-enter the synchronized method.
            acquire(pkg.getPackageName());
            success = checkAndUpdate(pkg, UpdateFlag.FLAG_FORCE);
        } else {
            // 更新本地资源包
            boolean deleteSrcSuccess = false;
            File srcApkFile = new File(srcApk);
            // The old APK is deleted before the rename; if the delete fails, success stays false
            // and the patched file stays in the resource directory.
            deleteSrcSuccess = srcApkFile.delete();
            if (deleteSrcSuccess && res) {
                res = new File(dstApk).renameTo(srcApkFile);
                success = res;
            }
            // 删除临时资源包文件
            new File(patch).delete();
            Logger.debug(TAG, "combine", "完整的patch流程：" + (success ? "成功" : "失败"));
        }
        return success;
    }
    // 替换APK包
    private boolean replaceApk(ApkPackage pkg, UpdateInfo updateInfo) {
        Logger.debug(TAG, "replace", "");
        boolean success = false;
        boolean failed = false;
        // 路径
        String targetName = HashUtils.stringHash(updateInfo.pkgAddr);
        // Here srcApk is the cached download, unlike in combinePatch, where it is the installed
        // APK.
        String srcApk = cacheDir + File.separator + targetName;
        String dstApk = ApkPackage.getResDir() + File.separator + targetName;
        // 拷贝APK
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcApk);
            out = new FileOutputStream(dstApk);
            byte[] buff = new byte[1024];
            int readLen = 0;
            while((readLen = in.read(buff)) > 0) {
                out.write(buff, 0, readLen);
            }
            // 替换已安装资源包，成功后删除临时APK
            success = true;
            File oldApk = new File(pkg.getPath());
            if(oldApk.exists()) {
                // If no old file exists, the method goes straight to the rename.
                success = oldApk.delete();
            }
            if(success) {
                success = new File(dstApk).renameTo(oldApk);
            }
            if(success) {
                // The cached download is deleted only after a successful rename, so after a
                // failure a later downloadApk finds and reuses it.
                new File(srcApk).delete();
            }
            Logger.debug(TAG, "replace", "替换" + (success ? "成功" : "失败"));
        } catch(Exception e) {
            Logger.error(TAG, "replace", "替换失败：" + e.getMessage());
            // failed forces a false result no matter what success holds.
            failed = true;
        } finally {
            IoUtils.close(out);
            IoUtils.close(in);
        }
        if(failed) {
            Logger.error(TAG, "replace", "替换失败");
            return false;
        }
        return success;
    }
    // 重置资源包加载器
    private boolean resetApkLoad() {
        Logger.debug(TAG, "resetApkLoad", "");
        // Only reports whether the loader is ready; it does not reload anything.
        return ResApkLoader.getInstance().isReady();
    }

    /**
     * 更新APK资源包
     * @param pkg
     *          待更新的资源包对象
     * @return
     *          如果服务端没有可用的资源包版本，返回true；否则返回实际更新状态结果            
     */
    public boolean updateApk(ApkPackage pkg) {
        // Stays true when the entry is already marked loaded.
        boolean result = true;
        RefEntry entry = acquire(pkg.getPackageName());
        if(entry.loaded) {
            release(pkg.getPackageName(), true);
        } else {
            // checkAndUpdate releases the entry acquired above.
            result = checkAndUpdate(pkg, UpdateFlag.FLAG_UNSET);
        }
        return result;
    }

    /**
     * 异步检测和更新资源APK包版本
     */
    public synchronized void asyncCheckResApk() {
        // synchronized covers only starting the thread; checkAllApks takes the monitor again on
        // that thread.
        Logger.debug(TAG, "asynCheckResApk", "");
        new Thread() {
            @Override
            public void run() {
                checkAllApks();
            }
        }.start();
    }

    /**
     * 异步更新单个指定APK包
     * @param pkg
     *          待更新的资源包对象
     */
    public void asyncUpdate(ApkPackage pkg) {
        new Thread() {
            @Override
            public void run() {
                updateApk(pkg);
            }
        }.start();
    }

    /**
     * 同步检测和更新所有资源APK包版本
     */
    public synchronized int checkAllApks() {
        int updateCount = 0;
        String resDir = ApkPackage.getResDir();
        File[] resApks = new File(resDir).listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if (resApks == null) {
            Logger.error(TAG, "asynCheckResApk", "无资源文件");
        } else {
            ApkPackage pkg;
            for (File apk : resApks) {
                pkg = new ApkPackage(apk);
                // Counts every package for which updateApk returned true, including those with
                // nothing to update.
                if(updateApk(pkg)) ++updateCount;
            }
        }
        return updateCount;
    }
}

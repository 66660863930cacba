/*
 * Wraps a resource APK file. It gives the file's path, a package name taken from the file name and
 * the versionCode read from the archive's manifest; static helpers give the res dir and split
 * resource ids into parts.
 */
package cn.uc.gamesdk.core.res;

import android.content.pm.PackageInfo;

import cn.uc.gamesdk.lib.env.DeviceInfo;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个资源APK，位于 <data dir>/ucgamesdk/res，文件名(第一个"."之前)即资源包名
 */
public class ApkPackage {
    private final File file;

    public ApkPackage(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getPackageName() {
        String name = file.getName();
        int dot = name.indexOf(".");
        // e.g. "sdkres.v2.apk" gives "sdkres"; a name with no dot is returned whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    // APK清单中的versionCode，读不到时为0
    @SuppressWarnings("deprecation")
    public int getVersion() {
        // Parses the archive on every call; null when it can't be read, giving 0.
        PackageInfo info = GlobalVars.context.getPackageManager()
                .getPackageArchiveInfo(getPath(), 0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getResDir() {
        return DeviceInfo.getDataDir() + File.separator + "ucgamesdk"
                + File.separator + "res";
    }

    /**
     * 资源ID形如 "<资源包名>.<类型>.<名称>"，如 "sdkres.drawable.logo"；格式不符时返回null
     */
    public static JSONObject findResource(String rid) {
        // split takes a regex, so the dot is escaped; a null rid gives zero parts and so null.
        String[] parts = rid == null ? new String[0] : rid.split("\\.");
        // Needs exactly three parts, so "a.b" and "a.b.c.d" are rejected; e.g.
        // "sdkres.drawable.logo" gives RES_APK_NAME sdkres, RES_TYPE drawable, RES_NAME logo.
        if (parts.length != 3) {
            return null;
        }
        try {
            return new JSONObject().put("RES_APK_NAME", parts[0])
                    .put("RES_TYPE", parts[1]).put("RES_NAME", parts[2]);
        } catch (JSONException e) {
            return null;
        }
    }
}

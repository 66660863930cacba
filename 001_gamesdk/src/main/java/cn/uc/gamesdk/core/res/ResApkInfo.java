/*
 * Maps "type.name" keys to resource ids for one resource APK and resolves them through the
 * application context's Resources.
 */
package cn.uc.gamesdk.core.res;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个已加载资源APK的资源ID表，键为 "<类型>.<名称>"；资源经替换后的应用Resources取得
 */
public class ResApkInfo {
    private final ApkPackage apkPackage;
    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    public ResApkInfo(File apkFile) {
        apkPackage = new ApkPackage(apkFile);
    }

    public void addResource(String key, int value) {
        // Keys are lowercased on insert but getId doesn't lowercase, so lookups need lowercase
        // type and name; e.g. addResource("Drawable.Logo", 5) is found by getId("drawable",
        // "logo").
        ids.put(key.toLowerCase(), value);
    }

    public ApkPackage getPackage() {
        return apkPackage;
    }

    public Integer getId(String type, String name) {
        return ids.get(type + "." + name);
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String type, String name) {
        Integer id = getId(type, name);
        // Null when the id is unknown.
        return id == null ? null : GlobalVars.context.getApplicationContext().getResources().getDrawable(id);
    }

    public View getLayout(String type, String name) {
        Integer id = getId(type, name);
        // Inflated with no parent, so the root's layout params are not applied.
        return id == null ? null : LayoutInflater.from(GlobalVars.context.getApplicationContext()).inflate(id, null);
    }

    public String getString(String type, String name) {
        Integer id = getId(type, name);
        return id == null ? null : GlobalVars.context.getApplicationContext().getResources().getString(id);
    }
}

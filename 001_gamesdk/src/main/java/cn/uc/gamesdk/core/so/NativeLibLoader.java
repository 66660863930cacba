/*
 * Loads each .so file in the SDK's so dir with System.load, in listFiles order.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.env.DeviceInfo;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;

/**
 * 加载SDK so目录(<data dir>/ucgamesdk/so)下的所有本地库
 */
public class NativeLibLoader {
    private static final String TAG = "NativeLibLoader";

    public static void load() {
        File[] libs = new File(DeviceInfo.getDataDir() + File.separator + "ucgamesdk"
                + File.separator + "so").listFiles();
        // A missing dir lists as null, and nothing is loaded.
        for (int i = 0; libs != null && i < libs.length; i++) {
            if (!libs[i].getName().endsWith(".so")) {
                continue;
            }
            try {
                System.load(libs[i].getAbsolutePath());
            } catch (Throwable e) {
                Logger.error(TAG, "load", "加载失败: " + libs[i].getName(), e);
            }
        }
    }
}

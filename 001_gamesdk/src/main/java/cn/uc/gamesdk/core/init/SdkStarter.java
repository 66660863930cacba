package cn.uc.gamesdk.core.init;

import cn.uc.gamesdk.lib.env.DeviceInfo;

import java.io.File;

/**
 * Starts the SDK's inner init: its working dir under the app's data dir.
 */
public class SdkStarter {
    private static volatile boolean ready = false;

    public static void start() {
        File dir = new File(DeviceInfo.getDataDir(), "ucgamesdk");
        // True when the dir already exists or was just made. A plain file at that path gives
        // false.
        ready = dir.isDirectory() || dir.mkdirs();
    }

    /** Whether start made the working dir. */
    public static boolean isReady() {
        return ready;
    }
}

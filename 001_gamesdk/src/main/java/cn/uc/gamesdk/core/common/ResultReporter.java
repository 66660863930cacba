package cn.uc.gamesdk.core.common;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * Hands the SDK's results to the game's callbacks, on the main thread.
 */
public class ResultReporter {
    private static final String TAG = "ResultReporter";

    private static UniversalCallback<String> initCallback;

    /** The game's init callback: code 0 on success, -100 on failure, and the message. */
    public static void setInitCallback(UniversalCallback<String> callback) {
        initCallback = callback;
    }

    public static void onInitResult(final int code, final String msg) {
        Logger.debug(TAG, "onInitResult", "code=" + code + ", msg=" + msg);
        // Posted to the main looper, so the game's callback always runs on the main thread
        // whatever thread reports.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback is read at delivery time. If none is set then, the result is
                // dropped.
                UniversalCallback<String> callback = initCallback;
                if (callback != null) {
                    callback.callback(code, msg);
                }
            }
        });
    }
}

/*
 * Downloads a url on a new thread into the app's external Downloads dir, or into the internal
 * files dir when external storage is not available. On success it starts an ACTION_VIEW intent for
 * the file with the given mime type. target is shared by download and getLocalFile, so both
 * resolve the same url to the same file name.
 */
package cn.uc.gamesdk.core.view.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.download.Downloader;

import java.io.File;

/**
 * Downloads an APK (in the background) into the app's download dir and asks the system to install it.
 */
public class ApkInstaller {
    private static final String TAG = "ApkInstaller";

    /** The callback is not used; both callers pass null. */
    public ApkInstaller(UniversalCallback<String> callback) {
    }

    private static File target(String url, String name) {
        File dir = GlobalVars.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = GlobalVars.context.getFilesDir();
        }
        return new File(dir, StringUtils.isEmpty(name) ? String.valueOf(Uri.parse(url).getLastPathSegment()) : name);
    }

    /** The downloaded file of the url, or null. */
    public static String getLocalFile(String url) {
        // Passing a null name means only files saved under the url's own last segment are found,
        // not ones saved under a custom name.
        File file = target(url, null);
        return file.isFile() ? file.getPath() : null;
    }

    public void download(final String url, final String name, final String mime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = target(url, name);
                file.getParentFile().mkdirs();
                boolean ok = new Downloader().download(url, file.getPath(), null);
                Logger.debug(TAG, "download", url + " -> " + file + ": " + ok);
                if (ok) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), mime);
                        // NEW_TASK is required when startActivity is called from a context that is
                        // not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        GlobalVars.context.startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch, such as no app handling the mime type, is only logged;
                        // the downloaded file stays in place.
                        Logger.error(TAG, "download", "安装失败", e);
                    }
                }
            }
        }).start();
    }
}

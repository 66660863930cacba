package cn.uc.gamesdk.lib.env;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * Facts of the device the SDK runs on: storage space, assets, and a message to the user.
 */
public class DeviceInfo {
	private static final long MB = 1024 * 1024;

	public static AssetManager getAssets() {
		// GlobalVars.context must be set before any of these calls.
		return GlobalVars.context.getAssets();
	}

	/** The app's data dir. */
	public static String getDataDir() {
		return GlobalVars.context.getApplicationInfo().dataDir;
	}

	/** Free internal space in MB. */
	public static long getFreeInternalSpace() {
		return freeSpace(Environment.getDataDirectory().getPath());
	}

	public static boolean hasEnoughInternalSpace(int mb) {
		return getFreeInternalSpace() >= mb;
	}

	public static boolean hasEnoughSdCardSpace(int mb) {
		return freeSpace(Environment.getExternalStorageDirectory().getPath()) >= mb;
	}

	private static long freeSpace(String path) {
		StatFs stat = new StatFs(path);
		// The cast to long comes before the multiply so large volumes don't overflow int:
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which / MB gives 3906.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() / MB;
	}

	/** A toast on the main thread. */
	public static void showMessage(final String message) {
		// A toast needs a looper thread, so posting to the main looper lets any thread call this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GlobalVars.context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}

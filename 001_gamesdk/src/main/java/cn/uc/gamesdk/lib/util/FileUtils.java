/*
 * App-level helpers on GlobalVars.context: package presence, permission checks, the app info,
 * copying bundled assets to a directory and a delayed process exit. copyAssets goes on past a file
 * that fails, logging it and reporting overall failure only at the end.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = "FileUtils";

	public static boolean isAppInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra package data; only NameNotFoundException means not
			// installed, any other exception reaches the caller.
			GlobalVars.context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also passes when a calling IPC process holds the
		// permission, not only this app.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static ApplicationInfo getAppInfo() {
		return GlobalVars.context.getApplicationInfo();
	}

	/**
	 * Copies the named files of the asset dir into dest; each copied file's path goes to onCopied when given.
	 * Returns whether every file was copied.
	 */
	public static boolean copyAssets(String assetDir, String dest, String[] names, UniversalCallback<String> onCopied) {
		// Null names returns false before dest is made; an empty array makes dest and returns
		// true.
		if (names == null) {
			return false;
		}
		// The mkdirs result is unchecked; if dest cannot be made, each output open fails and is
		// caught as a failed file.
		new File(dest).mkdirs();
		boolean ok = true;
		for (String name : names) {
			File target = new File(dest, name);
			try {
				InputStream in = GlobalVars.context.getAssets().open(assetDir + File.separator + name);
				OutputStream out = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
				if (onCopied != null) {
					// Called with code 0 and the path only after both streams are closed, so the
					// file is complete when the callback runs.
					onCopied.callback(0, target.getPath());
				}
			} catch (Exception e) {
				Logger.error(TAG, "copyAssets", "复制失败: " + name, e);
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Ends the app's process after the delay.
	 */
	public static void exitApp(String reason, int delayMs, boolean restart, boolean killProcess) {
		Logger.debug(TAG, "exitApp", "退出应用: " + reason);
		// Posted to the main looper, so the kill runs on the main thread once delayMs has passed
		// and the queue reaches it, even with a delay of 0.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, delayMs);
	}
}

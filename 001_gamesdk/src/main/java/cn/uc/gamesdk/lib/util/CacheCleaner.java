package cn.uc.gamesdk.lib.util;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.File;

/**
 * Clears the SDK's cache dir (the app's cache dir's "ucgamesdk").
 */
public class CacheCleaner {

	public static void clean() {
		delete(new File(GlobalVars.context.getCacheDir(), "ucgamesdk"));
	}

	/** Deletes the file, or the dir with all it holds. */
	public static boolean delete(File file) {
		// listFiles is null for a plain file or an unreadable dir, so there are no children to
		// visit.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		// Also true when the file was already gone, so a missing path counts as deleted.
		return file.delete() || !file.exists();
	}
}

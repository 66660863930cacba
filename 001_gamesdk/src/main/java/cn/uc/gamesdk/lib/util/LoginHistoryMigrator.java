package cn.uc.gamesdk.lib.util;

import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;

/**
 * Moves the login history from its old place (files/loginHistory) into the SDK's dir (ucgamesdk/loginHistory).
 */
public class LoginHistoryMigrator {
	private static final String TAG = "LoginHistoryMigrator";
	private static final String NAME = "loginHistory";

	public static boolean migrate(String dataDir) {
		File old = new File(dataDir, "files" + File.separator + NAME);
		File target = new File(dataDir, "ucgamesdk" + File.separator + NAME);
		// An existing target is left untouched and the old file stays where it is.
		if (!old.exists() || target.exists()) {
			return false;
		}
		target.getParentFile().mkdirs();
		// renameTo only works within one filesystem; on false the old file is still in place.
		boolean moved = old.renameTo(target);
		Logger.debug(TAG, "migrate", "迁移登录历史: " + moved);
		return moved;
	}
}

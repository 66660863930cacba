package cn.uc.gamesdk.lib.config;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the channel id the server gave in a file of its own, beside the settings.
 */
public class ChannelStore {
	private static final String TAG = "ChannelStore";

	public static boolean saveChannelId(String channelId) {
		File file = new File(GlobalVars.context.getFilesDir(), "ucgamesdk" + File.separator + "channel");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// This overwrites the whole file as UTF-8. A null id is saved as the text "null".
			out.write(String.valueOf(channelId).getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "saveChannelId", "保存渠道号失败", e);
			return false;
		}
	}
}

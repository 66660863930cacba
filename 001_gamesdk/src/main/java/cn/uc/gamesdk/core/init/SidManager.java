/*
 * Stores the server's new sid in GlobalVars.currentSid.
 */
package cn.uc.gamesdk.core.init;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 会话ID（sid）的保存
 */
public class SidManager {
	private static final String TAG = "SidManager";

	/**
	 * 服务器返回新的sid时更新当前sid
	 * 
	 * @param timeout
	 *            sid的有效时长（秒）
	 */
	public static void updateSid(String sid, int timeout) {
		// timeout is only logged; nothing here stores it or expires the sid.
		GlobalVars.currentSid = sid;
		Logger.debug(TAG, "updateSid", "sid已更新，有效期" + timeout);
	}
}

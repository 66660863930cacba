/*
 * Carries the game's app id, version code and channel for a game check, added to the superclass
 * data.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.model.RequestItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of system.game.check: the game app's id, version code and channel.
 */
public class GameCheckRequest extends RequestItem {
	private String appId;
	private int versionCode;
	private String channel;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public JSONObject toRequestData() {
		JSONObject data = super.toRequestData();
		try {
			data.put("appId", appId);
			// versionCode is an int, so it is always sent, as 0 when never set, while an unset
			// appId or channel drops its key.
			data.put("versionCode", versionCode);
			data.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}

/*
 * Adds a debug flag to the base request data; ConfigUpdater.update sets it from
 * GlobalVars.debugMode before sending.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.model.RequestItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of system.config.
 */
public class SystemConfig extends RequestItem {
	private boolean debug;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public JSONObject toRequestData() {
		JSONObject data = super.toRequestData();
		try {
			// False unless setDebug was called.
			data.put("debug", debug);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}

package cn.uc.gamesdk.lib.model;

import org.json.JSONObject;

/**
 * Base of every request sent to the SDK server; subclasses put their fields into the request data.
 */
public class RequestItem {

	/**
	 * Returns a new object on each call, which subclasses fill after calling super.
	 */
	public JSONObject toRequestData() {
		return new JSONObject();
	}
}

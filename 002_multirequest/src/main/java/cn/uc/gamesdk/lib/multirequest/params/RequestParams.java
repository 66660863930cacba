package cn.uc.gamesdk.lib.multirequest.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a combined request: each service's request data under the service's name.
 */
public class RequestParams {
	private final JSONObject data = new JSONObject();

	/**
	 * A repeated service name replaces the earlier data; a null name only prints the exception.
	 */
	public void put(String service, JSONObject requestData) {
		try {
			data.put(service, requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return data.toString();
	}
}

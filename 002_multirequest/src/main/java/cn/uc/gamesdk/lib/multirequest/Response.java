package cn.uc.gamesdk.lib.multirequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the SDK server: {"state": {"code": c, "msg": m}, "data": {...}}; code 1 is success.
 */
public class Response {
	public static final int SUCCESS = 1;

	/** Told of each parsed response. */
	public interface ResponseListener {
		void onResponse(Response response);
	}

	private static ResponseListener listener;

	private final String responseText;
	private int code;
	private String message = "";
	private JSONObject data;

	public Response(String service, String text) {
		this.responseText = text;
		try {
			JSONObject json = new JSONObject(text);
			JSONObject state = json.optJSONObject("state");
			// -2 marks a reply with no usable state, and also text that isn't JSON.
			code = state == null ? -2 : state.optInt("code", -2);
			message = state == null ? "" : state.optString("msg", "");
			data = json.optJSONObject("data");
		} catch (JSONException e) {
			code = -2;
			message = "响应解析失败";
		}
		// Read once into a local so that a listener changed by another thread between the check
		// and the call can't become null.
		ResponseListener l = listener;
		if (l != null) {
			l.onResponse(this);
		}
	}

	/**
	 * For failures made on this side: there is no reply text or data, and the listener is not
	 * told.
	 */
	private Response(int code, String message) {
		this.responseText = "";
		this.code = code;
		this.message = message;
	}

	public static Response fail(int code, String message) {
		return new Response(code, message);
	}

	public static void setListener(ResponseListener responseListener) {
		listener = responseListener;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** The reply's data, an empty object when it has none. */
	public JSONObject getData() {
		return data == null ? new JSONObject() : data;
	}

	public String getResponseText() {
		return responseText;
	}

	/** {code, msg, data} for the page side. */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", message);
			json.put("data", getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}

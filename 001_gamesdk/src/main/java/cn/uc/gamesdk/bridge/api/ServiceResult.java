/*
 * Carries a service's status, optional message and keepCallback flag, and turns them into the JSON
 * that exec returns or into the script statement that hands them to a page callback.
 */
package cn.uc.gamesdk.bridge.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务的执行结果，以及把它交给页面的js调用
 */
public class ServiceResult {

	public enum Status {
		NO_RESULT, OK, ERROR
	}

	/** 页面接收结果的js函数 */
	private static final String JS_CALLBACK = "sdkBridge.callbackSuccess";

	private final Status status;
	private final Object message;
	private boolean keepCallback = false;

	public ServiceResult(Status status) {
		this(status, null);
	}

	public ServiceResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	/** 为true时页面保留回调，等待服务稍后回传 */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/** {"status":..., "message":..., "keepCallback":...} */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status.name());
			// A null message is written as JSON null so the key is always present.
			json.put("message", message == null ? JSONObject.NULL : message);
			json.put("keepCallback", keepCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 把结果交给页面回调callbackId的js语句 */
	public String toSuccessCallbackString(String callbackId) {
		// callbackId is quoted as a JS string literal; e.g. id 7 with OK gives
		// sdkBridge.callbackSuccess("7",{"status":"OK",...});
		return JS_CALLBACK + "(" + JSONObject.quote(callbackId) + "," + toJSONString() + ");";
	}
}

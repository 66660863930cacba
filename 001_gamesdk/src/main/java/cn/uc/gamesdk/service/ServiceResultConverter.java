/*
 * Builds ServiceResult objects for page services: errors carry a message text, successes carry a
 * JSON object. toWrapSuccessResult nests a payload under data with code 1 and an empty msg, giving
 * the page the same shape as a server reply.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成服务结果。页面收到的成功结果都是{code, msg, data}：toSuccessResult直接交出已是这种格式的对象（如Response.toJson()），
 * toWrapSuccessResult把对象包在成功的外壳里。
 */
public class ServiceResultConverter {

	/** 成功外壳的code，与服务器的成功码一致 */
	private static final int CODE_SUCCESS = 1;

	public static ServiceResult toErrorResult(String message) {
		return new ServiceResult(ServiceResult.Status.ERROR, message);
	}

	public static ServiceResult toErrorResult(String message, Exception e) {
		// The exception's toString is appended, giving text such as "toWrapSuccessResult:
		// org.json.JSONException: ...".
		return new ServiceResult(ServiceResult.Status.ERROR, message + ": " + e);
	}

	public static ServiceResult toSuccessResult(Object json) {
		return new ServiceResult(ServiceResult.Status.OK, json);
	}

	public static ServiceResult toWrapSuccessResult(Object data) {
		JSONObject wrap = new JSONObject();
		try {
			wrap.put("code", CODE_SUCCESS);
			wrap.put("msg", "");
			// A null payload becomes JSONObject.NULL, because putting a Java null would remove the
			// data key.
			wrap.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			return toErrorResult("toWrapSuccessResult", e);
		}
		return toSuccessResult(wrap);
	}
}

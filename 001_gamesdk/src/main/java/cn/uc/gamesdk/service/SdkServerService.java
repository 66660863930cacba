/*
 * Relays a JavaScript request to the SDK server. callSdkServer reads url, service and data.
 * processPassword then replaces the fields that ServiceConfig lists for that service with
 * Encryptor output and records their original values. The current sid is added, the request goes
 * through RequestSender, and any sid the server returns is stored through SidManager. On code 133
 * the Encryptor key is refreshed, the original values are restored, and the call recurses while
 * tryCount is above zero. isSynch reports every action as not synchronous.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.init.ServiceConfig;
import cn.uc.gamesdk.core.init.SidManager;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.security.Encryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js对于sdkserver的远程调用
 */
public class SdkServerService extends Service {

	public static final String CLASS_NAME = "SdkServerService";

	/** js方法名——调用SDKSERVER服务：callSdkServer（url，service，paramObj） */
	public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

	/** 字段加密格式 securityFmt == 1 */
	private static final int SECURITY_FORMAT_PLAINTEXT = 1;

	/** 字段加密格式 securityFmt == 2 */
	private static final int SECURITY_FORMAT_MD5 = 2;

	/**
	 * 调用sdkserver服务，网络异常时按tryCount重新发送请求。
	 * 
	 * @param tryCount
	 *            剩余重试次数
	 * @param paramObj
	 *            包含url、service和data
	 * @return ServiceResult <li>ServiceResult status==SUCCESS时，<br>
	 *         data==”请求的结果数据“<br>
	 *         status==ERROR时，<br>
	 *         message==“错误描述”<br>
	 * 
	 */
	public ServiceResult callSdkServer(int tryCount, JSONObject paramObj, String callbackId) {
		ServiceResult result = null;

		try {
			String url = paramObj.optString("url", null);
			String service = paramObj.optString("service");

			JSONObject data = paramObj.optJSONObject("data");

			// A missing data object is replaced by an empty one so the sid can still be added.
			if (data == null) {
				data = new JSONObject();
				Logger.warn(CLASS_NAME, "callSdkServer", "paramObj 没有data传递");
			}

			Map<String, String> originalPassword = new HashMap<String, String>();

			// processPassword edits data in place and fills originalPassword; a false return ends
			// the call with an empty error message before any request is sent.
			if (!processPassword(service, data, originalPassword)) {
				result = ServiceResultConverter.toErrorResult("");
				return result;
			}

			// GlobalVars.currentSid overwrites any sid the caller put in data.
			data.put("sid", GlobalVars.currentSid);

			Response response = RequestSender.send(url, service, data.toString(), "core_4.0.0.5");
			if (response.isSuccess()) {

				JSONObject jsonObject = response.getData();
				if (jsonObject != null) {
					// A missing timeout reads as 0. The stored sid changes only when the server
					// returns a non-empty one.
					String sid = jsonObject.optString("sid");
					int timeout = jsonObject.optInt("timeout");
					if (StringUtils.isNotEmpty(sid)) {
						SidManager.updateSid(sid, timeout);
					}
				}

				return ServiceResultConverter.toSuccessResult(response.toJson());
			} else {
				// Code 133 leads to a key refresh and retry, 134 to a fixed password-verification
				// message, and any other code to the server's own message.
				int ret = response.getCode();
				if (ret == 133) {//网络异常

					// If the key cannot be refreshed, no retry is made even when tries remain.
					if (!Encryptor.refreshKey()) {
						result = ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
					} else {
						if (tryCount > 0) {
							// 恢复加密前的原始字段值后重新发送请求
							for (String keyitem : originalPassword.keySet()) {
								if (originalPassword.containsKey(keyitem)) {
									data.remove(keyitem);
									data.put(keyitem, originalPassword.get(keyitem));
								} else {
									Logger.report(CLASS_NAME, "callSdkServer", "INNER", "对" + service
											+ "重新发送请求时出现异常，重新发送请求中，无" + keyitem + "属性", null, 2,
											"core_4.0.0.5");
									return ServiceResultConverter.toErrorResult("网络错误。");
								}
							}
							return callSdkServer(tryCount - 1, paramObj, callbackId);
						} else {
							result = ServiceResultConverter.toErrorResult("网络错误。");
						}
					}

				} else if (ret == 134) {
					result = ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");
				} else {
					result = ServiceResultConverter.toErrorResult(response.getMessage());
				}
			}

		} catch (JSONException e) {
			Logger.report(CLASS_NAME, "callSdkServer", "json", "为请求添加sid异常，将影响请求的进行。请求的service为"
					+ paramObj.optString("service"), null, 2, "core_4.0.0.5");
			result = ServiceResultConverter.toErrorResult("callSdkServer", e);
		}

		return result;
	}

	/**
	 * 遍历配置中该service需要加密的字段，加密后替换paramDataObj中的值，并将原值保存到originalPassword。
	 * 
	 * @param service
	 *            ：sdkserver服务名
	 * @param paramDataObj
	 *            ：请求sdkserver时需要传输的数据
	 * @param originalPassword
	 *            ：保存加密前的字段原值
	 * @return boolean ：遍历加密是否成功
	 */
	private boolean processPassword(String service, JSONObject paramDataObj, Map<String, String> originalPassword) {

		// 参数正确性判断
		if (StringUtils.isEmpty(service)) {
			Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的service为空！", null, 2, "core_4.0.0.5");
			return false;
		}
		if (paramDataObj == null) {
			Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的paramDataObj为空!", null, 2, "core_4.0.0.5");
			return false;
		}
		if (originalPassword == null) {
			Logger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的originalPassword为空!", null, 2,
					"core_4.0.0.5");
			return false;
		}
		// 获取sdkServer_service_config.json 对应内容
		JSONArray sdkServerConfigArray = ServiceConfig.getServiceConfig();
		try {
			for (int i = 0; i < sdkServerConfigArray.length(); i++) {

				JSONObject sdkServerConfigObject = sdkServerConfigArray.getJSONObject(i);

				// get field content
				String configService = sdkServerConfigObject.optString("service");

				if (StringUtils.isNotEmpty(configService)) {
					if (service.equals(configService)) {
						JSONArray fieldArray = sdkServerConfigObject.getJSONArray("fields");

						// 遍历fields元素，寻找加密字段进行加密，并且修改其value
						for (int j = 0; j < fieldArray.length(); j++) {
							JSONObject dataStoreObject = fieldArray.getJSONObject(j);

							String name = dataStoreObject.optString("name");
							int securityLevel = dataStoreObject.optInt("securityFmt");

							if (StringUtils.isEmpty(name)) {
								// 本地配置文件保存有误
								Logger.report(CLASS_NAME, "processPassword", "resource",
										"本地保存的sdkServer_service_config.json异常，本地存储的文件内容为" + sdkServerConfigArray.toString(),
										null, 2, "core_4.0.0.5");
								return false;
							}
							// getString throws when a configured field is missing from data, which
							// makes the method return false. Fields already replaced earlier in
							// the loop stay encrypted. The original value is recorded before it is
							// overwritten.
							String fieldValue = paramDataObj.getString(name);
							originalPassword.put(name, fieldValue);
							// securityFmt 1 or 2 is passed straight to Encryptor.encrypt as its
							// mode. Any other value, including a missing securityFmt that reads as
							// 0, rejects the request.
							switch (securityLevel) {
							case SECURITY_FORMAT_PLAINTEXT:
								String encryptedValue = Encryptor.encrypt(SECURITY_FORMAT_PLAINTEXT,
										fieldValue);
								paramDataObj.put(name, encryptedValue);
								break;
							case SECURITY_FORMAT_MD5:
								String encryptedMd5 = Encryptor.encrypt(SECURITY_FORMAT_MD5,
										fieldValue);
								paramDataObj.put(name, encryptedMd5);
								break;

							default:
								// 本地配置文件保存有误
								Logger.report(CLASS_NAME, "processPassword", "resource",
										"本地保存的sdkServer_service_config.json配置信息异常，本地存储的文件内容为"
												+ sdkServerConfigArray.toString(), null, 2, "core_4.0.0.5");
								return false;
							}
						}
						break;
					}
				}

			}
			return true;
		} catch (JSONException e) {
			Logger.report(CLASS_NAME, "processPassword", "resource",
					"sdkServer_service_config.json解析异常，本地存储的文件内容为" + sdkServerConfigArray.toString(), null, 2,
					"core_4.0.0.5");
			return false;
		} catch (Exception e) {
			Logger.report(CLASS_NAME, "processPassword", "resource", "对密码进行RSA加密异常", null, 2, "core_4.0.0.5");
			return false;
		}
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {

		// Starts callSdkServer with one retry allowed; other actions return null.
		if (action.equals(METHOD_CALL_SDK_SERVER)) {
			return callSdkServer(1, paramObj, callbackId);
		}

		return null;
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

}

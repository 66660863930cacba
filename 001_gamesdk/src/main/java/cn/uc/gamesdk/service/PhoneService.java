/*
 * Lets the bridge send a text message: execute routes smsSendMessage to a handler that checks SIM
 * readiness and the SEND_SMS permission before giving the text to Android's default SmsManager.
 * Every action is reported as synchronous.
 */
package cn.uc.gamesdk.service;

import android.telephony.SmsManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.DeviceIdProvider;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * SDK和手机设备通讯操作逻辑
 */
public class PhoneService extends Service {

	public static final String CLASS_NAME = "PhoneService";

	/** 发送短信。 */
	public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

	@Override
	public boolean isSynch(String action) {
		return true;
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {
		// Any other action returns null. action must be non-null because equals is called on it.
		if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
			return smsSendMessage(paramObj);
		}

		return null;
	}

	/**
	 * SMS短信发送
	 * 
	 * @param paramObj
	 *            包含dstAddr和text
	 * @return ServiceResult status==SUCCESS时，说明无异常<br>
	 *         status==ERROR时，message为错误描述
	 */
	public ServiceResult smsSendMessage(JSONObject paramObj) {
		String destinationNumber = paramObj.optString("dstAddr");
		String message = paramObj.optString("text");

		ServiceResult result;
		if (!DeviceIdProvider.isSimReady(GlobalVars.context)) {
			Logger.debug(CLASS_NAME, "smsSendMessage", "SIM卡不可用");
			result = ServiceResultConverter.toErrorResult("SIM卡不可用");
		} else { // 检查是否有了发送短信的权限
			if (!FileUtils.hasPermission(ctx.getContext(), "android.permission.SEND_SMS")) {
				Logger.debug(CLASS_NAME, "smsSendMessage", "应用程序没有发送短信的权限");
				result = ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
			} else {
				try {
					// When dstAddr or text is missing, the send is skipped without notice and the
					// method still returns success.
					if (StringUtils.isNotEmpty(destinationNumber) && StringUtils.isNotEmpty(message)) {
						SmsManager sms = SmsManager .getDefault(); // 直接发送短信
						// No sent or delivery intents are passed, so success only means SmsManager
						// accepted the message without throwing.
						sms.sendTextMessage(destinationNumber, null, message, null, null);
					}
				} catch (Exception e) {
					Logger.report(CLASS_NAME, "smsSendMessage", "unknown", "", e, 2, "core_4.0.0.5");
					return ServiceResultConverter.toErrorResult("发送短信失败");
				}
				result = ServiceResultConverter.toWrapSuccessResult(null);
			}
		}
		return result;
	}
}

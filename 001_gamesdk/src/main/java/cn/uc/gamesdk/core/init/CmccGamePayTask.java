/*
 * Builds the order JSON for the pay.cmcc.game service from SmsPayParams and the constructor's
 * values, and sends it to url through RequestSender. Before sending, when both IMEI and IMSI are
 * present, it stores IMSI and payKey under the IMEI in the database. All values are fixed at
 * construction; execute does the store, then the request.
 */
package cn.uc.gamesdk.core.init;

import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.sms.SmsPayParams;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中国移动游戏支付：把订单和短信平台参数提交到支付地址。有IMSI时按IMEI保存IMSI和payKey，供以后读不到IMSI时使用。
 */
public class CmccGamePayTask {
	private static final String TAG = "CmccGamePayTask";

	/** 提交订单的服务名 */
	public static final String SERVICE = "pay.cmcc.game";

	private final SmsPayParams params;
	private final String token;
	private final String url;
	private final String ver;
	private final int smsEnabled;
	private final int payFloor;
	private final String reserve;
	private final String domain;

	public CmccGamePayTask(SmsPayParams params, String token, String url, String ver, int smsEnabled, int payFloor,
			String reserve, String domain) {
		this.params = params;
		this.token = token;
		this.url = url;
		this.ver = ver;
		this.smsEnabled = smsEnabled;
		this.payFloor = payFloor;
		this.reserve = reserve;
		this.domain = domain;
	}

	public Response execute() {
		// Stored only when both are non-empty; otherwise nothing is saved and the request still
		// goes out.
		if (StringUtils.isNotEmpty(params.getImei()) && StringUtils.isNotEmpty(params.getImsi())) {
			DatabaseHelper.getInstance().savePayParams(params.getImei(), params.getImsi(), params.getPayKey());
		}

		JSONObject data = new JSONObject();
		// JSONObject.put with a null value drops the key, so absent strings are simply left out of
		// the order.
		try {
			data.put("token", token);
			data.put("imei", params.getImei());
			data.put("imsi", params.getImsi());
			data.put("payKey", params.getPayKey());
			data.put("smsEnabled", smsEnabled);
			data.put("payFloor", payFloor);
			data.put("reserve", reserve);
			data.put("domain", domain);
			data.put("ua", params.getUa());
			data.put("loginUrl", params.getLoginUrl());
			data.put("downUrl", params.getDownUrl());
			data.put("referUrl", params.getReferUrl());
			data.put("delayLogin", params.getDelayLogin());
			data.put("delayDown", params.getDelayDown());
		} catch (JSONException e) {
			Logger.error(TAG, "execute", "订单数据异常", e);
			// Code -2 is returned and no request is sent.
			return Response.fail(-2, "订单数据异常");
		}
		// The reply comes back to the caller as the Response from RequestSender.
		return RequestSender.send(url, SERVICE, data.toString(), ver);
	}
}

/*
 * Sends one SMS, "amount#orderId#gameName", to the billing number set with setServiceNumber and
 * returns a Response shaped like a server reply. serviceNumber is static, so it must be set before
 * execute. A missing number, an unready SIM or any exception while sending all give
 * CODE_SEND_FAILED.
 */
package cn.uc.gamesdk.core.init;

import android.content.Context;
import android.telephony.SmsManager;

import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.util.DeviceIdProvider;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 中国移动短信支付：把支付面额、CP订单号和游戏名以短信发到运营商的计费号码
 */
public class CmccPayTask {
	private static final String TAG = "CmccPayTask";

	/** 发送失败 */
	public static final int CODE_SEND_FAILED = -1;

	/** 运营商计费号码，由游戏设置 */
	private static String serviceNumber;

	private final Context context;
	private final int amount;
	private final PaymentInfo paymentInfo;
	private final String gameName;

	public CmccPayTask(Context context, int amount, PaymentInfo paymentInfo, String gameName) {
		this.context = context;
		this.amount = amount;
		this.paymentInfo = paymentInfo;
		this.gameName = gameName;
	}

	public static void setServiceNumber(String number) {
		serviceNumber = number;
	}

	/**
	 * 发送支付短信
	 * 
	 * @return 成功时code为1，data含amount和orderId
	 */
	public Response execute() {
		// A null paymentInfo gives an empty orderId.
		String orderId = paymentInfo == null ? "" : paymentInfo.getTransactionNumCP();
		if (StringUtils.isEmpty(serviceNumber)) {
			return Response.fail(CODE_SEND_FAILED, "没有设置计费号码");
		}
		if (!DeviceIdProvider.isSimReady(context)) {
			return Response.fail(CODE_SEND_FAILED, "SIM卡不可用");
		}
		try {
			// e.g. amount 10, order A1, game G gives "10#A1#G"; a null game name gives "10#A1#".
			String text = amount + "#" + orderId + "#" + (gameName == null ? "" : gameName);
			// No sent or delivery intents are passed, so success here means only that SmsManager
			// accepted the message without throwing.
			SmsManager.getDefault().sendTextMessage(serviceNumber, null, text, null, null);

			JSONObject data = new JSONObject().put("amount", amount).put("orderId", orderId);
			JSONObject state = new JSONObject().put("code", Response.SUCCESS).put("msg", "短信已发送");
			// Uses the same {state:{code,msg},data} shape as server replies.
			return new Response("cmccPay", new JSONObject().put("state", state).put("data", data).toString());
		} catch (Exception e) {
			Logger.error(TAG, "execute", "发送支付短信失败", e);
			return Response.fail(CODE_SEND_FAILED, "发送支付短信失败");
		}
	}
}

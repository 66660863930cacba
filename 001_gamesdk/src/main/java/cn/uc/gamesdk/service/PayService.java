/*
 * Exposes payment actions to a JavaScript bridge: execute maps an action string to a handler, and
 * isSynch marks the two cmcc actions and alixPay as not synchronous. Most handlers read inputs
 * from the JSON parameter object and shared GlobalVars state (context, paymentInfo, gameName),
 * call a payment task or PayManager, and wrap the outcome with ServiceResultConverter. The two
 * Alipay paths post their work to the UI thread and return at once with NO_RESULT and
 * keep-callback set. They deliver the real outcome later by sending JavaScript for the given
 * callbackId. getSupports and simpleAlipay share hasSimpleAlipay, a class-presence check that
 * decides whether simpleAlipay is offered.
 */
package cn.uc.gamesdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.controller.SdkController;
import cn.uc.gamesdk.core.init.CmccGamePayTask;
import cn.uc.gamesdk.core.init.CmccPayTask;
import cn.uc.gamesdk.core.init.PayManager;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.sms.SmsPayParams;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.pay.PayResult;
import cn.uc.gamesdk.lib.util.security.Base64Encoder;
import cn.uc.gamesdk.lib.util.DeviceIdProvider;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务类
 * 
 */
public class PayService extends Service {
	// 输入: 无。输出：JSONObject格式的支付信息
	private static final String METHOD_GET_PAYMENT_INFO = "getPaymentInfo";
	// 支付结果通知CP服务器。输入：CP服务器所需获取的参数
	private static final String METHOD_PAY_NOTIFY_CP = "payNotifyCp";
	// 中国移动定制支付。输入：支付面额。
	private static final String METHOD_CMCC_PAY = "cmccPay";
	// 退出SDK
	private static final String METHOD_EXIT_SDK = "exitSdk";
	// 支付宝插件支付
	private static final String METHOD_ALIX_PAY = "alixPay";
	// 中国移动游戏支付
	private static final String METHOD_CMCC_GAME_PAY = "cmccGamePay";

	// AES加密。输入：key和plaintext
	private static final String METHOD_AES_ENCRYPT = "aesEncrypt";

	//支付宝智能SDK支付
	private static final String METHOD_SIMPLE_ALIPAY = "simpleAlipay";
	
	
	//获取SDK支持的支付
	private static final String METHOD_GET_SUPPORTS = "getSupports";
	
	
	private static final String TAG = "PayService";

	/**
	 * 支付结果通知CP服务器
	 * 
	 * @param paramObj
	 *            包含orderId、orderAmount、payWay、payWayName、code
	 */
	public ServiceResult payNotifyCp(JSONObject paramObj) {

		// Missing keys are not rejected: optString gives an empty string, optInt gives 0, and
		// optDouble gives NaN, so a missing orderAmount reaches PayResult as NaN after the float
		// cast.
		PayResult payResult = new PayResult();

		payResult.setOrderId(paramObj.optString("orderId"));
		payResult.setOrderAmount((float) paramObj.optDouble("orderAmount"));
		payResult.setPayWay(paramObj.optInt("payWay"));
		payResult.setPayWayName(paramObj.optString("payWayName"));

		// 通知支付结果
		PayManager.notifyPayResult(payResult, paramObj.optInt("code", 1));

		// The bridge always gets a success result with no data, because the outcome of
		// notifyPayResult is not checked; the result code handed to it defaults to 1 when the
		// caller omits code.
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 获取支付信息，包括CP订单号、金额等。
	 */
	public ServiceResult getPaymentInfo() {

		// Falls back to an empty PaymentInfo so the JSON can still be built when no payment has
		// been set up; the fallback is local and is not stored back into GlobalVars.
		PaymentInfo paymentInfo = GlobalVars.paymentInfo;

		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}

		JSONObject obj = new JSONObject();

		try {

			obj.put("roleId", paymentInfo.getRoleId());
			obj.put("roleName", paymentInfo.getRoleName());
			obj.put("grade", paymentInfo.getGrade());
			obj.put("callbackInfo", paymentInfo.getCustomInfo());
			// callbackUrl is always sent as an empty string, whatever PaymentInfo holds.
			obj.put("callbackUrl", "");
			obj.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
			obj.put("notifyUrl", paymentInfo.getNotifyUrl());
			obj.put("transactionNumCP", paymentInfo.getTransactionNumCP());

			// Rounds the amount to two decimals by formatting with pattern #.00 and parsing the
			// text back, e.g. 3.456 formats as "3.46" and becomes 3.46, and 0 formats as ".00" and
			// becomes 0.0. The Chinese locale uses '.' as the decimal separator, which
			// Double.parseDouble can read.
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
			df.applyPattern("#.00");
			obj.put("amount", Double.parseDouble(df.format(paymentInfo.getAmount())));

		} catch (JSONException e) {
			// Both failure paths return an error result instead of partially filled JSON.
			Logger.report(TAG, "getPaymentInfo", "json", paymentInfo.toString(), null, 2, "core_4.0.0.5");
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		} catch (NumberFormatException e) {
			Logger.error(TAG, "getPaymentInfo", "转换double类型报错", e);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		}
		return ServiceResultConverter.toWrapSuccessResult(obj);
	}

	/**
	 * Unknown actions return null rather than an error result. Only the two Alipay actions use
	 * callbackId, because they answer later through sendJavascript.
	 */
	@Override
	public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {
		if (METHOD_GET_PAYMENT_INFO.equals(action)) {
			return getPaymentInfo();
		} else if (METHOD_PAY_NOTIFY_CP.equals(action)) {
			return payNotifyCp(paramObj);
		} else if (METHOD_EXIT_SDK.equals(action)) {
			return exitSdk();
		} else if (METHOD_CMCC_GAME_PAY.equals(action)) {
			return cmccGamePay(paramObj);
		} else if (METHOD_CMCC_PAY.equals(action)) {
			return cmccPay(paramObj);
		} else if (METHOD_ALIX_PAY.equals(action)) {
			return alixPay(paramObj, callbackId);
		} else if (METHOD_AES_ENCRYPT.equals(action)) {
			return aesEncrypt(paramObj);
		} else if (METHOD_GET_SUPPORTS.equals(action)) {
			return getSupports();
		} else if (METHOD_SIMPLE_ALIPAY.equals(action)) {
			return simpleAlipay(paramObj, callbackId);
		}

		return null;
	}

	/**
	 * Every action not listed here reports true, including simpleAlipay, even though simpleAlipay
	 * also answers through a later callback.
	 */
	@Override
	public boolean isSynch(String action) {
		if (METHOD_CMCC_PAY.equals(action)) {
			return false;
		} else if (METHOD_CMCC_GAME_PAY.equals(action)) {
			return false;
		} else if (METHOD_ALIX_PAY.equals(action)) {
			return false;
		}
		return true;
	}

	/**
	 * 中国移动支付调用
	 * 
	 * @param paramObj
	 *            包含支付面额payAmount
	 */
	public ServiceResult cmccPay(JSONObject paramObj) {
		// A missing payAmount becomes 0. The task runs on this thread through execute(), and its
		// Response JSON is wrapped as a success result even when the Response itself reports a
		// failure code.
		int amount = paramObj.optInt("payAmount");
		return ServiceResultConverter.toSuccessResult(new CmccPayTask(GlobalVars.context, amount, GlobalVars.paymentInfo,
				GlobalVars.gameName).execute().toJson());
	}

	/**
	 * 中国移动游戏支付调用接口
	 * 
	 * @param paramObj
	 *            paramObj下的json对象必须是object类型
	 */
	public ServiceResult cmccGamePay(JSONObject paramObj) {
		String token = paramObj.optString("token");
		int type = paramObj.optInt("type");
		String downUrl = paramObj.optString("downUrl");
		String referUrl = paramObj.optString("referUrl");
		// loginUrl arrives with HTML-escaped ampersands, which are turned back into plain & before
		// use.
		String loginUrl = paramObj.optString("loginUrl").replace("&amp;", "&");
		int delayDown = paramObj.optInt("delayDown");
		int delayLogin = paramObj.optInt("delayLogin");
		String ua = paramObj.optString("ua");
		String payKey = paramObj.optString("payKey");
		String url = paramObj.optString("payUrl");
		String ver = paramObj.optString("ver");
		String reserve = paramObj.optString("tradeId");
		// orderAmount is read as an int, so optInt truncates a fractional amount, e.g. 9.9 becomes
		// 9.
		int payFloor = paramObj.optInt("orderAmount");

		SmsPayParams params = new SmsPayParams();
		params.setDelayDown(delayDown);
		params.setDelayLogin(delayLogin);
		params.setLoginUrl(loginUrl);
		params.setDownUrl(downUrl);
		params.setReferUrl(referUrl);
		params.setUa(ua);

		Context context = GlobalVars.context;
		// 初始化短信平台参数
		String curIMEI = DeviceIdProvider.getImei(context);
		params.setImei(curIMEI);
		String imsi = DeviceIdProvider.getImsi(context);
		// The stored IMSI and payKey replace the request values only when the IMEI is present and
		// not "0" and the IMSI is empty. If no stored row matches, the empty IMSI and the caller's
		// payKey are kept.
		if (StringUtils.isNotEmpty(curIMEI) && !curIMEI.equals("0") && StringUtils.isEmpty(imsi)) {
			SmsPayParams paramBase = DatabaseHelper.getInstance().findPayParams(curIMEI);
			if (paramBase != null) {
				// IMSI为空时，使用数据库中按IMEI保存的IMSI和payKey
				imsi = paramBase.getImsi();
				payKey = paramBase.getPayKey();
			}
		}

		params.setPayKey(payKey);
		params.setImsi(imsi);

		// The flag handed to the task is 1 when the IMSI passes isCmccImsi and 0 otherwise.
		int sms_enabled = 0;
		if (StringUtils.isCmccImsi(imsi)) {
			sms_enabled = 0x00000001;
		}
		// ctx is the bridge context inherited from Service. When the page reports localhost, the
		// domain is taken from payUrl instead, and any failure there ends the call with an empty
		// error message.
		String domain = ctx.getCurrentDomain();

		if (domain.equalsIgnoreCase("localhost")) {
			try {
				domain = StringUtils.getDomain(url);
			} catch (Exception e) {
				Logger.report(TAG, "cmccGamePay", "unknown", "", e, 2, "core_4.0.0.5");
				return ServiceResultConverter.toErrorResult("");
			}
		}

		CmccGamePayTask sms = new CmccGamePayTask(params, token, url, ver, sms_enabled, payFloor,
				reserve, domain);
		// Runs the task on the calling thread; its Response JSON is returned as a success result
		// whatever code the Response carries.
		Response result = sms.execute();

		return ServiceResultConverter.toSuccessResult(result.toJson());
	}

	/**
	 * 支付宝插件支付调用接口
	 * 
	 * @param paramObj
	 *            包含payInfo
	 * @param callbackId
	 *            回调ID
	 */
	private ServiceResult alixPay(final JSONObject paramObj, final String callbackId) {

		// payInfo is null when absent and is handed to PayManager.startAlipay unchanged.
		final String payInfo = paramObj.optString("payInfo", null);

		// The Handler is built inside the UI-thread runnable, so its no-argument constructor binds
		// it to the main looper, and PayManager's result messages are handled there.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 回调操作
				final Handler callbackHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							String strRet = (String) msg.obj;
							Logger.debug(TAG, "alixPay", "in callbackHandler 支付宝插件回调结果=" + strRet);
							switch (msg.what) {
							// BaseHelper.string2JSON splits the result on ";". rawResult keeps the
							// original text unless the parsed object already has that key. If
							// strRet is null, nothing is sent, so the page gets no callback for
							// that message.
							case PayManager.MSG_ALIPAY_RESULT:
								// 将返回信息转化为JSON格式，并将原始结果添加至rawResult属性
								if (strRet != null) {
									try {
										JSONObject jsonObj = BaseHelper.string2JSON(strRet, ";");
										if (jsonObj != null && !jsonObj.has("rawResult")) {
											jsonObj.put("rawResult", strRet);
										}
										ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(jsonObj)
												.toSuccessCallbackString(callbackId));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;
							// A missing plugin is reported as a success-wrapped Response with code
							// -9, so the page has to read the code inside the data to tell it
							// apart.
							case PayManager.MSG_ALIPAY_ABSENT:
								// 没安装支付宝插件
								Response response = Response.fail(-9, "支付宝插件需要安装");
								ctx.sendJavascript(
										ServiceResultConverter.toSuccessResult(response.toJson()).toSuccessCallbackString(
												callbackId));
								break;
							default:
								break;
							}
							super.handleMessage(msg);
						} catch (Exception e) {
							Logger.report(TAG, "alixPay", "INNER", "", e, 2, "core_4.0.0.5");
						}

					}
				};

				PayManager.startAlipay(ctx.getContext(), payInfo, callbackHandler);

			}
		});

		// The immediate answer carries no result and keeps the callback open, so the later
		// sendJavascript calls can still reach the same callbackId.
		ServiceResult result = new ServiceResult(ServiceResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

	/**
	 * 支付宝智能SDK支付调用
	 */
	private ServiceResult simpleAlipay(final JSONObject paramObj, final String callbackId) {
		ServiceResult result;

		// This path first checks that the Alipay class is on the classpath and returns an error
		// otherwise. Unlike alixPay, its handler reacts only to MSG_ALIPAY_RESULT and ignores
		// every other message, including MSG_ALIPAY_ABSENT.
		if (hasSimpleAlipay()) {
			final String payInfo = paramObj.optString("payInfo", null);

			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 回调操作
					final Handler callbackHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								String strRet = (String) msg.obj;
								Logger.debug(TAG, "simpleAlipay", "in callbackHandler 支付宝智能SDK回调结果=" + strRet);
								switch (msg.what) {
								case PayManager.MSG_ALIPAY_RESULT:
									// 将返回信息转化为JSON格式，并将原始结果添加至rawResult属性
									if (strRet != null) {
										try {
											JSONObject jsonObj = BaseHelper.string2JSON(strRet, ";");
											if (jsonObj != null && !jsonObj.has("rawResult")) {
												jsonObj.put("rawResult", strRet);
											}
											ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(jsonObj)
													.toSuccessCallbackString(callbackId));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									break;
								default:
									break;
								}
							} catch (Exception e) {
								Logger.report(TAG, "simpleAlipay", "INNER", "", e, 2, "core_4.0.0.5");
							}

						}
					};

					// startAlipay receives the Activity that SdkController supplies through the
					// callback rather than the bridge context. resultCode is not checked, so the
					// payment starts with whatever Activity arrives.
					SdkController.getInstance().requestActivity(new UniversalCallback<Activity>() {

						@Override
						public void callback(Integer resultCode, Activity activity) {
							PayManager.startAlipay(activity, payInfo, callbackHandler);
						}
					});
				}
			});

			result = new ServiceResult(ServiceResult.Status.NO_RESULT);
			result.setKeepCallback(true);
		} else {
			result = ServiceResultConverter.toErrorResult("不存在支付宝智能SDK");
		}

		return result;
	}

	/**
	 * 退出SDK。
	 */
	private ServiceResult exitSdk() {
		// Success is returned right after asking SdkController to exit, so the result does not
		// show whether the exit completed.
		SdkController.getInstance().exitSdk();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}
	

	/**
	 * Class name probed by hasSimpleAlipay; whether it loads decides if simpleAlipay is offered
	 * and allowed.
	 */
	private static final String MODULE_ALIPAY_INTERFACE = "com.alipay.sdk.app.PayTask";

	/**
	 * Class.forName loads and initializes the class when it is found. A ClassNotFoundException
	 * only yields false, and it is logged under the getSupports method name whichever caller
	 * triggered it.
	 */
	private boolean hasSimpleAlipay() {
		boolean has = false;
		try {
			Class.forName(MODULE_ALIPAY_INTERFACE);
			has = true;
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, "getSupports", "不存在智能SDK");
		}
		return has;
	}

	/**
	 * 获取SDK支持的支付方式
	 */
	private ServiceResult getSupports() {
		// simpleAlipay is listed only when the class probe succeeds, while the other three entries
		// are always listed. cmccGamePay and exitSdk are accepted by execute but do not appear
		// here.
		JSONArray array = new JSONArray();

		if (hasSimpleAlipay()) {
			array.put("simpleAlipay");
		}
		array.put("alixPay");
		array.put("cmccPay");

		array.put("aesEncrypt");

		return ServiceResultConverter.toWrapSuccessResult(array);
	}

	/**
	 * key为16位字符串
	 * 
	 * @param paramObj
	 *            组成为{key:'',plaintext:''}
	 */
	private ServiceResult aesEncrypt(JSONObject paramObj) {
		String key = paramObj.optString("key", "");
		String plaintext = paramObj.optString("plaintext", "");
		ServiceResult result;
		// The key must be exactly 16 characters. Its getBytes() result serves as both the AES key
		// and the CBC IV, so if those bytes are not 16 long, the init call throws and the caller
		// gets the encryption-failure error.
		if ((key != null) && (key.length() == 16)) {
			try {
				byte[] raw = key.getBytes();
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(raw));
				// The plaintext is UTF-8 encoded and PKCS5-padded to a multiple of 16 bytes before
				// Base64 encoding, e.g. a 5-byte plaintext yields 16 bytes of ciphertext and a
				// 16-byte plaintext yields 32.
				byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
				String ciphertext = new String(Base64Encoder.encode(encrypted));
				JSONObject jsonob = new JSONObject();
				jsonob.put("ciphertext", ciphertext);
				result = ServiceResultConverter.toWrapSuccessResult(jsonob);
			} catch (Exception e) {
				result = ServiceResultConverter.toErrorResult("AES加密失败", e);
			}
		} else {
			result = ServiceResultConverter.toErrorResult("key格式不对");
		}
		return result;
	}

}

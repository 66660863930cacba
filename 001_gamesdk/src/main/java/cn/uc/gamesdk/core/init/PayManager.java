/*
 * Holds the game's pay callback and forwards results to it. startAlipay finds the Alipay PayTask
 * class by reflection, so the SDK runs without it, calls pay on a worker thread and reports
 * through handler messages.
 */
package cn.uc.gamesdk.core.init;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.pay.PayResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 支付结果通知游戏，以及调起支付宝支付
 */
public class PayManager {

	private static final String TAG = "PayManager";

	private static final String ALIPAY_TASK = "com.alipay.sdk.app.PayTask";

	/** 支付宝返回结果 */
	public static final int MSG_ALIPAY_RESULT = 1;
	/** 没有支付宝支付组件 */
	public static final int MSG_ALIPAY_ABSENT = -1;

	/**
	 * Static and set by the game; the last call to setPayCallback wins.
	 */
	private static UniversalCallback<PayResult> payCallback;

	/**
	 * 游戏设置的支付回调，code为支付结果码
	 */
	public static void setPayCallback(UniversalCallback<PayResult> callback) {
		payCallback = callback;
	}

	/**
	 * 把支付结果交给游戏的支付回调
	 */
	public static void notifyPayResult(PayResult payResult, int code) {
		// Local copy, so the null check and the call use the same callback.
		UniversalCallback<PayResult> callback = payCallback;
		if (callback == null) {
			Logger.warn(TAG, "notifyPayResult", "游戏没有设置支付回调");
			return;
		}
		callback.callback(code, payResult);
	}

	/**
	 * 在线程中用支付宝支付payInfo，结果以what=1、obj=结果字符串交给handler；没有支付宝组件时发送what=-1
	 */
	public static void startAlipay(final Context context, final String payInfo, final Handler handler) {
		final Class<?> taskClass;
		try {
			// Looked up on the caller's thread; if the class is absent, MSG_ALIPAY_ABSENT is sent
			// at once and no thread starts.
			taskClass = Class.forName(ALIPAY_TASK);
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, "startAlipay", "没有支付宝支付组件");
			handler.sendEmptyMessage(MSG_ALIPAY_ABSENT);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// context must be an Activity; otherwise the cast fails inside the try and is
					// reported as absent.
					Constructor<?> constructor = taskClass.getConstructor(Activity.class);
					Method pay = taskClass.getMethod("pay", String.class, boolean.class);
					// pay runs on this worker thread, and its result object is posted with what=1
					// to the handler's thread.
					Object result = pay.invoke(constructor.newInstance((Activity) context), payInfo, true);
					handler.obtainMessage(MSG_ALIPAY_RESULT, result).sendToTarget();
				} catch (Exception e) {
					Logger.error(TAG, "startAlipay", "支付宝支付异常", e);
					// Any reflection or pay failure is reported the same way as a missing
					// component.
					handler.sendEmptyMessage(MSG_ALIPAY_ABSENT);
				}
			}
		}).start();
	}
}

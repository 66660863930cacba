/*
 * Hosts SDK pages in a WebView and lets page script call registered services through the sdkBridge
 * object's exec. onCreate registers three services under fixed names, exposes this activity to
 * script, records it with SdkController and loads the url extra; onDestroy removes that record.
 * exec parses the JSON args and then either runs a synchronous action on the calling bridge thread
 * and returns its result JSON, or runs an asynchronous action on a new thread and posts the result
 * through sendJavascript. currentUrl is written on page start and read by getCurrentDomain from
 * any thread.
 */
package cn.uc.gamesdk.bridge.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.core.controller.SdkController;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK页面的宿主：一个Activity和它的WebView。页面通过js对象sdkBridge的exec调用已注册的服务，
 * 同步动作直接返回结果，异步动作在线程中执行后以js回传。
 */
public class ServiceContext extends Activity {

	private static final String TAG = "ServiceContext";

	/** 页面js访问的对象名 */
	public static final String JS_INTERFACE = "sdkBridge";

	/** 启动时要打开的页面地址 */
	public static final String EXTRA_URL = "url";

	/**
	 * Keyed by the service name the page passes to exec; filled only in onCreate, before any page
	 * is loaded.
	 */
	private final Map<String, Service> services = new HashMap<String, Service>();

	WebView webView;

	/** 当前页面地址，WebView只能在UI线程访问，故另存一份 */
	private volatile String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register("PayService", new PayService());
		register("PhoneService", new PhoneService());
		register("SdkServerService", new SdkServerService());

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only methods annotated @JavascriptInterface, such as exec, are reachable from script on
		// newer Android.
		webView.addJavascriptInterface(this, JS_INTERFACE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated on each navigation so getCurrentDomain follows the page actually shown.
				currentUrl = url;
			}
		});
		setContentView(webView);

		// onDestroy clears this only if no newer activity has replaced it meanwhile.
		SdkController.getInstance().setActivity(this);

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (StringUtils.isNotEmpty(url)) {
			// Set before loadUrl so getCurrentDomain has a value before onPageStarted fires.
			currentUrl = url;
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		SdkController.getInstance().clearActivity(this);
		super.onDestroy();
	}

	private void register(String name, Service service) {
		// Each service gets its host before it becomes reachable by name.
		service.ctx = this;
		services.put(name, service);
	}

	/**
	 * 页面调用服务的入口
	 * 
	 * @param args
	 *            JSON格式的参数
	 * @return 同步动作的结果（ServiceResult的JSON）；异步动作返回空串，结果以js回传给callbackId
	 */
	@JavascriptInterface
	public String exec(String serviceName, final String action, String args, final String callbackId) {
		final Service service = services.get(serviceName);
		if (service == null) {
			return new ServiceResult(ServiceResult.Status.ERROR, "没有服务" + serviceName).toJSONString();
		}
		final JSONObject paramObj;
		try {
			// Null or empty args give an empty object, so services never receive a null paramObj.
			paramObj = StringUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
		} catch (JSONException e) {
			return new ServiceResult(ServiceResult.Status.ERROR, "参数格式错误").toJSONString();
		}

		// Synchronous actions return their result as exec's return value, on the bridge thread.
		if (service.isSynch(action)) {
			return run(service, action, paramObj, callbackId).toJSONString();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceResult result = ServiceContext.this.run(service, action, paramObj, callbackId);
				// Only NO_RESULT with keepCallback is held back, since the service will answer
				// later itself; any other result, including NO_RESULT without keepCallback, goes
				// to the page callback.
				if (result.getStatus() != ServiceResult.Status.NO_RESULT || !result.getKeepCallback()) {
					sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		}).start();
		// An empty string tells the page that the result arrives through its callback.
		return "";
	}

	private ServiceResult run(Service service, String action, JSONObject paramObj, String callbackId) {
		ServiceResult result;
		try {
			result = service.execute(action, paramObj, callbackId);
		} catch (Exception e) {
			Logger.error(TAG, "exec", action + "执行异常", e);
			// Exceptions become ERROR results so the page still gets a reply.
			result = new ServiceResult(ServiceResult.Status.ERROR, action + "执行异常: " + e);
		}
		// A null from execute is reported as an unknown action.
		return result == null ? new ServiceResult(ServiceResult.Status.ERROR, "没有动作" + action) : result;
	}

	public Context getContext() {
		return this;
	}

	/** 在页面中执行js，可在任意线程调用 */
	public void sendJavascript(final String js) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// WebView must be touched on the UI thread, hence runOnUiThread.
				webView.loadUrl("javascript:" + js);
			}
		});
	}

	/** 当前页面的域名；本地页面（无域名）为localhost */
	public String getCurrentDomain() {
		String url = currentUrl;
		String domain = null;
		try {
			domain = url == null ? null : StringUtils.getDomain(url);
		} catch (IllegalArgumentException e) {
			// a url that doesn't parse has no domain
		}
		// A null currentUrl, one that fails to parse or one with an empty domain all give
		// "localhost".
		return StringUtils.isEmpty(domain) ? "localhost" : domain;
	}
}

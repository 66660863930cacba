/*
 * Singleton holding the current SDK activity in a volatile field; ServiceContext sets it in
 * onCreate and clears it in onDestroy, while requestActivity and exitSdk read it from any thread.
 */
package cn.uc.gamesdk.core.controller;

import android.app.Activity;

import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * 持有SDK当前的Activity（页面宿主ServiceContext），并可结束SDK界面
 */
public class SdkController {

	/** 有当前Activity */
	public static final int CODE_OK = 0;
	/** SDK界面未打开 */
	public static final int CODE_NO_ACTIVITY = -1;

	private static final SdkController instance = new SdkController();

	private volatile Activity activity;

	public static SdkController getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** 仅当activity仍是当前的Activity时清除 */
	public void clearActivity(Activity activity) {
		// Identity check, so an old activity's onDestroy cannot erase a newer one set after it.
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	/**
	 * 把当前Activity交给callback；没有时code为CODE_NO_ACTIVITY，result为null
	 */
	public void requestActivity(UniversalCallback<Activity> callback) {
		// Read once so the code and the activity passed to the callback agree.
		Activity current = activity;
		callback.callback(current == null ? CODE_NO_ACTIVITY : CODE_OK, current);
	}

	/**
	 * 退出SDK：结束SDK的Activity
	 */
	public void exitSdk() {
		final Activity current = activity;
		if (current != null) {
			// Cleared first so a second exitSdk finds nothing; finish itself is posted to the UI
			// thread.
			activity = null;
			current.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					current.finish();
				}
			});
		}
	}
}

/*
 * Stand-in for the AIR runtime's AndroidActivityWrapper (part of the AIR runtime, which can't be had): holds the
 * runtime's activity; it takes the extensions' callbacks on it but never calls them. The host's side: setActivity
 * hands the activity in.
 */
package com.adobe.air;

import android.app.Activity;

public class AndroidActivityWrapper {
	public enum ActivityState {
		STARTED, RESUMED, PAUSED, STOPPED
	}

	private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();

	private Activity activity;

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Drops the listener; the AIR runtime calls it with results.
	 */
	public void addActivityResultListener(ActivityResultCallback listener) {
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
	}

	public void addActivityStateChangeListner(StateChangeCallback listener) {
	}

	public void removeActivityStateChangeListner(StateChangeCallback listener) {
	}
}

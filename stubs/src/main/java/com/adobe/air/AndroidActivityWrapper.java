/*
 * Stand-in for the AIR runtime's AndroidActivityWrapper (part of the AIR runtime, which can't be had): holds the
 * runtime's activity and the extensions' callbacks on it. The host's side: setActivity hands the activity in.
 */
package com.adobe.air;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityWrapper {
	public enum ActivityState {
		STARTED, RESUMED, PAUSED, STOPPED
	}

	private static final AndroidActivityWrapper instance = new AndroidActivityWrapper();

	private Activity activity;
	private final List<ActivityResultCallback> resultListeners = new ArrayList<ActivityResultCallback>();
	private final List<StateChangeCallback> stateListeners = new ArrayList<StateChangeCallback>();

	public static AndroidActivityWrapper GetAndroidActivityWrapper() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void addActivityResultListener(ActivityResultCallback listener) {
		resultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultCallback listener) {
		resultListeners.remove(listener);
	}

	public void addActivityStateChangeListner(StateChangeCallback listener) {
		stateListeners.add(listener);
	}

	public void removeActivityStateChangeListner(StateChangeCallback listener) {
		stateListeners.remove(listener);
	}
}

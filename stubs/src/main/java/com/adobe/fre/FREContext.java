/*
 * Stand-in for the AIR runtime's FREContext (the AIR SDK's FlashRuntimeExtensions.jar, which can't be had): an
 * extension context, giving the runtime's activity and sending status events to ActionScript. The host's side:
 * AndroidActivityWrapper.setActivity hands the activity in, setStatusEventListener hears the events.
 */
package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {
	/** The ActionScript side of a context: hears each status event it dispatches. */
	public interface StatusEventListener {
		void onStatusEvent(String code, String level);
	}

	private StatusEventListener statusEventListener;

	public Activity getActivity() {
		return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
	}

	public void setStatusEventListener(StatusEventListener listener) {
		statusEventListener = listener;
	}

	/**
	 * Calls the listener at once; the runtime queues events instead.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		if (statusEventListener != null) {
			statusEventListener.onStatusEvent(code, level);
		}
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}

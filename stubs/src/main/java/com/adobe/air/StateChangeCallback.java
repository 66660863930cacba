/*
 * Stand-in for the AIR runtime's StateChangeCallback (part of the AIR runtime, which can't be had): told of the
 * runtime's activity changing state or configuration.
 */
package com.adobe.air;

import android.content.res.Configuration;

public interface StateChangeCallback {
	void onActivityStateChanged(AndroidActivityWrapper.ActivityState state);

	void onConfigurationChanged(Configuration configuration);
}

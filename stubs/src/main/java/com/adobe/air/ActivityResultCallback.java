/*
 * Stand-in for the AIR runtime's ActivityResultCallback (part of the AIR runtime, which can't be had): told of the
 * results that reach the runtime's activity.
 */
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent intent);
}

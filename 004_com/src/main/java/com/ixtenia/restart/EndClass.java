package com.ixtenia.restart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by Logout and Show: starts the game again and finishes. The wrapper starts it when it still lives in
 * this process; otherwise the launch intent of the package named by the "packName" extra does.
 */
public class EndClass extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when Init has not created the wrapper in this process; then the package's launch
		// intent is used instead.
		if (UDContext.sdkCtrl != null) {
			UDContext.sdkCtrl.startMainActivity(this);
		} else {
			String packName = getIntent().getStringExtra("packName");
			Intent launch = getPackageManager().getLaunchIntentForPackage(packName);
			// Null when the package has no launch activity, and then nothing is started.
			if (launch != null) {
				startActivity(launch);
			}
		}
		// Finishes in every case, even when nothing was started.
		finish();
	}
}

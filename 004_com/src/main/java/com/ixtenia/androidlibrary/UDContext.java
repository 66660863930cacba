/*
 * AIR extension context that exposes the five native functions to ActionScript and listens to the
 * host activity. Its static sdkCtrl is the one wrapper that all function classes share:
 * InitFunction fills it, and the others skip their call while it is null.
 */
package com.ixtenia.androidlibrary;

import android.content.Intent;
import android.content.res.Configuration;

import com.adobe.air.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.air.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class UDContext extends FREContext implements ActivityResultCallback, StateChangeCallback {
	/**
	 * It is static, so it outlives any single context, and dispose does not clear it.
	 */
	public static SDKWrapper sdkCtrl = null;
	
    private AndroidActivityWrapper aaw = null;

    public UDContext()
    {
    	aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
        // The context is registered for both callbacks here and dispose removes both, so each
        // context must be disposed to stop receiving them.
        aaw.addActivityResultListener(this);
        aaw.addActivityStateChangeListner(this);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onActivityStateChanged(ActivityState state) {
		 switch (state)
		 {
		 case PAUSED: 
			  break;
		 case RESUMED: 
			  break;
		 case STARTED: 
			  break;
		 case STOPPED: 
			  break;
		 }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void dispose() {

		if (aaw != null)
	    {
			aaw.removeActivityResultListener(this);
			aaw.removeActivityStateChangeListner(this);
	    }
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		// Keys are the names that ActionScript calls; a new map and new function objects are built
		// on every call.
		functionMap.put("Init", new InitFunction());
		functionMap.put("Login", new LoginFunction());
		functionMap.put("LoginOut", new LoginOutFunction());
		functionMap.put("showAlert", new ShowAlertFunction());
		functionMap.put("Extra", new ExtraFunction());
		
		return functionMap;
	}


}

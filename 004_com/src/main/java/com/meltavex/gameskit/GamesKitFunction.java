package com.meltavex.gameskit;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * A device-kit function: runs invoke, and on an exception logs it and returns null to ActionScript.
 */
public abstract class GamesKitFunction implements FREFunction {

	public abstract FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception;

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {
		try {
			return invoke(context, passedArgs);
		} catch (Exception e) {
			Log.e(GamesKitExtension.TAG, "call failed", e);
			return null;
		}
	}
}

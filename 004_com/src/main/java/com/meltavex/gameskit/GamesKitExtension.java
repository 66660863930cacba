/*
 * Entry point for the games kit: it logs and returns a new GamesKitContext for any context type.
 */
package com.meltavex.gameskit;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GamesKitExtension implements FREExtension {
	/**
	 * Log tag that GamesKitContext also uses.
	 */
	public static final String TAG = "renren.gameskit.sdk";

	@Override
	public FREContext createContext(String contextType) {
		Log.i(TAG, "createContext");
		return new GamesKitContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}

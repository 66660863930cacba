package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The restart extension's context; sdkCtrl is the wrapper that Init creates once per process.
 */
public class UDContext extends FREContext {
	/**
	 * Static, so it outlives any one context; tests set it back to null before each run.
	 */
	public static SDKWrapper sdkCtrl = null;

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("Init", new InitFunction());
		functionMap.put("Logout", new LogoutFunction());
		functionMap.put("Show", new ShowFunction());
		functionMap.put("showMessage", new ShowMessageFunction());
		return functionMap;
	}

	/**
	 * Does nothing, so sdkCtrl stays set after the context is disposed.
	 */
	@Override
	public void dispose() {
	}
}

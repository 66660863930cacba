/*
 * AIR context whose functions report device, network and app details to ActionScript, most of them
 * through GamesKitUtil. Each entry is a GamesKitFunction whose invoke builds the return value.
 * Some names reuse another entry's object, so both names give the same result.
 */
package com.meltavex.gameskit;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class GamesKitContext extends FREContext {

	@Override
	public void dispose() {
		Log.i(GamesKitExtension.TAG, "dispose");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("getDeviceType", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// Build.MODEL is the device's model name as the manufacturer sets it.
				return FREObject.newObject(Build.MODEL);
			}
			
		});
		functionMap.put("getDeviceVersion", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// The user-visible OS release string, for example "13", not the numeric API level.
				return FREObject.newObject(Build.VERSION.RELEASE);
				
			}
			
		});
		functionMap.put("getAppType", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject("android");
			}
			
		});
		functionMap.put("getUUID1", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				String uuid = GamesKitUtil.getUUID1(context);
				return FREObject.newObject(uuid);
			}
			
		});
		// This must follow the getUUID1 put; before it, get would return null and store a null
		// function.
		functionMap.put("getUUID2", functionMap.get("getUUID1"));
		functionMap.put("getConnectType", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				String connectType = GamesKitUtil.getConnectInfo(context);
				return FREObject.newObject(connectType);
			}
			
		});
		// Same object as getDeviceType, so it also returns only Build.MODEL.
		functionMap.put("getDetailDeviceType", functionMap.get("getDeviceType"));
		functionMap.put("isJailBroken", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// Always returns the string "false", not a Boolean.
				return FREObject.newObject("false");
			}
			
		});
		functionMap.put("getAppVersion", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// A version such as "1.2.3", decoded from the package's versionCode.
				String appversion = GamesKitUtil.getAppVersion(context);
				return FREObject.newObject(appversion);
			}
		});
		functionMap.put("getAppID", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// This is the package name, or "-1" if the lookup fails.
				String appID = GamesKitUtil.getAppID(context);
				return FREObject.newObject(appID);
			}
		});
		functionMap.put("getGameId", new GamesKitFunction(){

			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// Read from the manifest's application meta-data key "gameid"; it may be null if
				// that key is absent or not a string.
				String gameid = GamesKitUtil.getGameID(context);
				return FREObject.newObject(gameid);
			}
			
		});
		functionMap.put("getDomain", new GamesKitFunction(){

			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// Same meta-data lookup, with the key "domain".
				String domain = GamesKitUtil.getDomain(context);
				return FREObject.newObject(domain);
			}
			
		});
		functionMap.put("printLog", new GamesKitFunction(){
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				// passedArgs[0] must hold a string; nothing is returned to ActionScript.
				Log.i(GamesKitExtension.TAG, passedArgs[0].getAsString());
				return null;
			}
		});
		return functionMap;
	}

}

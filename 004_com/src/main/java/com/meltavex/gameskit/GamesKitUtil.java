/*
 * Static helpers that read device, network and package details through the activity held by an
 * FREContext and return them as strings. Failed package lookups fall back to "-1" (or version
 * "0.0.0"). getUUID1 combines the serial number, IMEI and Wi-Fi MAC address into one identifier.
 */
package com.meltavex.gameskit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;

import java.lang.reflect.Method;

public class GamesKitUtil {
    /**
     * Maps a mobile network subtype to a generation label; any subtype not listed, such as
     * NETWORK_TYPE_UNKNOWN, falls through to "2G".
     */
    private static String solveType(int subtype)
    {
        switch (subtype)
        {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return ("2G");
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return ("3G");
            case TelephonyManager.NETWORK_TYPE_LTE:
                return ("4G");
            case TelephonyManager.NETWORK_TYPE_NR:
                return ("5G");

        }
        return ("2G");
    }

    public static String getConnectInfo(FREContext context){
    	ConnectivityManager conMan = (ConnectivityManager) context.getActivity()
    			.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = conMan.getActiveNetworkInfo();
    	// No active network, or one that is not yet connected, yields "-1".
    	if (info == null || (!info.isConnected())) {
    		return ("-1");
    	}
    	if (info.getType() == ConnectivityManager.TYPE_WIFI) {
    		return ("wifi");
    	}
    	// Every non-Wi-Fi connection is labelled by its subtype, so for example an LTE mobile link
    	// gives "4G".
    	return solveType(info.getSubtype());
    }

    public static String getUUID1(FREContext context){
    	String serialno = getSerialNumber();
    	String mMobId = getIMEI(context);
    	WifiManager wifi  = (WifiManager)context.getActivity().getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	String macaddress = info.getMacAddress();
    	
    	String mTerId =  serialno + "_" +mMobId + "_"+macaddress;
    	   	
    	return 	MD5Util.getMD5(mTerId);
    }
    
    public static String getSerialNumber() {
        String serial = null;
        try {
            // android.os.SystemProperties is hidden from the SDK, so its static get is reached by
            // reflection; the receiver passed to invoke is ignored for a static method.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) (get.invoke(c, "ro.serialno"));
        } catch (Exception ignored) {
        	ignored.printStackTrace();
        }
        return serial;
    }
    
    public static String getAppID(FREContext context){
    	String appid = "-1";
    	Activity activity = context.getActivity();
    	PackageManager manager = activity.getPackageManager();
    	try {
    		PackageInfo info = manager.getPackageInfo(activity.getPackageName(),0);
    		// The package name comes back as the id; "-1" remains only if the lookup throws
    		// NameNotFoundException.
    		appid = info.packageName;
    		} catch (NameNotFoundException e) {
    		e.printStackTrace();
    		}
    	return appid;
    }
    
    public static String getAppVersion(FREContext context){
    	int versionCode=0;
    	Activity activity = context.getActivity();
    	PackageManager manager = activity.getPackageManager();
    	try {
    		PackageInfo info = manager.getPackageInfo(activity.getPackageName(),0);
    		versionCode = info.versionCode;
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	// Treats versionCode as three groups of three digits: 1002003 gives 1, 2 and 3, i.e.
    	// "1.2.3". A failed lookup leaves 0 and gives "0.0.0".
    	return (versionCode / 1000000 %1000) +"." +(versionCode / 1000 %1000) +"." +(versionCode %1000);
    }
    
    public static String getGameID(FREContext context){
    	String gameid = "-1";
    	Activity activity = context.getActivity();
    	PackageManager manager = activity.getPackageManager();
    	try {
    		ApplicationInfo info = manager
        		.getApplicationInfo(activity.getPackageName(),	PackageManager.GET_META_DATA);
    		// Bundle.getString returns null when "gameid" is missing or was stored as a
    		// non-string, such as a plain number.
    		gameid = info.metaData.getString("gameid");
    	}catch (NameNotFoundException e) {
    		e.printStackTrace();
    		 }
    	return gameid;
    }
    
    public static String getDomain(FREContext context){
    	String domain = "-1";
    	Activity activity = context.getActivity();
    	PackageManager manager = activity.getPackageManager();
    	try{
    		ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    		// Same meta-data lookup as getGameID, keyed "domain".
    		domain = info.metaData.getString("domain");
    	}catch (NameNotFoundException e){
    		e.printStackTrace();
    	}
    	return domain;
    }
    
    public static String getIMEI(FREContext context){
    	TelephonyManager tm = (TelephonyManager)context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    	// The result of getDeviceId is returned as is, with no null check.
    	return tm.getDeviceId();
    }

}

package com.meltavex.gameskit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import air.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device kit as AIR uses it: every function, in the host app that declares its gameid and domain. */
@RunWith(RobolectricTestRunner.class)
public class GamesKitExample {
	@Test
	public void run() throws Exception {
		AirHost air = new AirHost(new GamesKitExtension());
		// The host app's versionCode, manifest meta-data and granted permission, and the device's IMEI.
		PackageInfo info = shadowOf(air.activity.getPackageManager()).getInternalMutablePackageInfo(air.activity.getPackageName());
		// 1002003 splits into 1, 002 and 003, so getAppVersion gives 1.2.3.
		info.versionCode = 1002003;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("gameid", "10086");
		info.applicationInfo.metaData.putString("domain", "games.example.org");
		// getDeviceId needs READ_PHONE_STATE, so the IMEI part of the UUIDs depends on this grant.
		shadowOf(air.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) air.activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		// These take no arguments; printLog alone takes one.
		for (String name : new String[] {"getDeviceType", "getDetailDeviceType", "getDeviceVersion", "getAppType", "getUUID1",
				"getUUID2", "getConnectType", "isJailBroken", "getAppVersion", "getAppID", "getGameId", "getDomain"}) {
			System.out.println(name + " -> " + air.call(name));
		}
		System.out.println("printLog(\"hello from AS3\") -> " + air.call("printLog", "hello from AS3"));
	}
}

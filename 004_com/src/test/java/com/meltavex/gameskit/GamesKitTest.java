/*
 * Checks the device kit's functions through AirHost. It covers values read from Build, the
 * package's versionCode and manifest meta-data, a UUID built from serial, IMEI and Wi-Fi MAC, the
 * connection type, and printLog's output. JUnit makes a new instance for each test, so each one
 * gets its own AirHost from the field. Facts a function reads are set through Robolectric shadows
 * before the call.
 */
package com.meltavex.gameskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import air.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class GamesKitTest {
	private final AirHost air = new AirHost(new GamesKitExtension());

	/**
	 * Calls a function with no arguments and reads its result as a string; a null result throws
	 * NullPointerException here.
	 */
	private String get(String name) throws Exception {
		return air.call(name).getAsString();
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		// Robolectric's mutable package info lets the test set the versionCode and meta-data the
		// extension reads.
		PackageInfo info = shadowOf(air.activity.getPackageManager()).getInternalMutablePackageInfo(air.activity.getPackageName());
		info.versionCode = 12003045;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("gameid", "g42");
		info.applicationInfo.metaData.putString("domain", "play.example");
		assertEquals(Build.MODEL, get("getDeviceType"));
		assertEquals(Build.MODEL, get("getDetailDeviceType"));
		assertEquals(Build.VERSION.RELEASE, get("getDeviceVersion"));
		assertEquals("android", get("getAppType"));
		assertEquals("false", get("isJailBroken"));
		assertEquals(air.activity.getPackageName(), get("getAppID"));
		// The expected value splits 12003045 into 12, 003 and 045, with leading zeros dropped.
		assertEquals("12.3.45", get("getAppVersion"));
		assertEquals("g42", get("getGameId"));
		assertEquals("play.example", get("getDomain"));
		assertNull(air.call("printLog", "hello"));
		// printLog returns null. Its message is expected as the second entry logged under
		// GamesKitExtension.TAG, index 1, after one earlier entry.
		assertEquals("hello", ShadowLog.getLogsForTag(GamesKitExtension.TAG).get(1).msg);
	}

	@Test
	public void uuidIsMd5OfSerialImeiAndMac() throws Exception {
		// The serial is read from the system property ro.serialno.
		ShadowSystemProperties.override("ro.serialno", "SER1");
		shadowOf(air.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) air.activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
		WifiInfo wifi = ((WifiManager) air.activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		// Expected UUID: MD5 of "serial_IMEI_MAC" in UTF-8. A positive BigInteger with %032x gives
		// 32 lower-case hex digits with leading zeros kept.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("SER1_490154203237518_02:11:22:33:44:55".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), get("getUUID1"));
		assertEquals(get("getUUID1"), get("getUUID2"));
	}

	@Test
	public void connectType() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) air.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] expected = {"wifi", "2G", "3G", "4G"};
		// Each pair is network type and subtype; for Wi-Fi the subtype 0 is not checked. EDGE is
		// expected as "2G", HSPA as "3G" and LTE as "4G".
		int[][] nets = {{ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA}, {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE}};
		for (int i = 0; i < nets.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nets[i][0], nets[i][1], true, NetworkInfo.State.CONNECTED));
			assertEquals(expected[i], get("getConnectType"));
		}
		// With no active network the result is "-1".
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("-1", get("getConnectType"));
	}

	@Test
	public void failuresReturnNull() throws Exception {
		// printLog without its argument returns null.
		assertNull(air.call("printLog"));
	}
}

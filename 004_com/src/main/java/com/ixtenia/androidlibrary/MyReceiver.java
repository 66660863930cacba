/*
 * Relays broadcasts to ActionScript as status events on the context it was built with.
 */
package com.ixtenia.androidlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

public class MyReceiver extends BroadcastReceiver {

	   public static final String MYARECEIVER_ACTION = "com.ixtenia.androidlibrary.MyReceiver";
	   
	   private FREContext context;
	   public MyReceiver(FREContext ctx) {
		   	context = ctx;
		   }
	   @Override
	   public void onReceive(Context arg0, Intent intent) {
	   // The broadcast must carry an extras bundle; its "data" string, possibly null, becomes the
	   // event level under the code "dataReceive".
	   String data = intent.getExtras().getString("data");
	   context.dispatchStatusEventAsync("dataReceive", data);
	   }
	}

/*
 * Relays each broadcast it receives to AIR as a "dataReceive" status event whose level is the
 * intent's "data" string extra. The FREContext is fixed at construction.
 */
package com.ixtenia.restart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

public class MyReceiver extends BroadcastReceiver{
	public static final String  MYARECEIVER_ACTION ="com.ixtenia.androidlibrary.MyReceiver"; // 接收廣播的Action
	private FREContext context = null;
	
	public MyReceiver(FREContext fc){
		context = fc;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String value = intent.getExtras().getString("data");
		context.dispatchStatusEventAsync("dataReceive", value); //觸發對應AS3 dispatchEvent的函式，第一個參數為eventName，第二個參數是丟給AS3的值
	}

}

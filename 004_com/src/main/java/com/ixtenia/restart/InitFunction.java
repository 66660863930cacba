/*
 * Registers a receiver on the host activity that relays in-app broadcasts to AIR, then creates the
 * shared SDKWrapper in UDContext.sdkCtrl if none exists and returns 1. Registration comes first so
 * the receiver is in place for the initialization broadcast that the wrapper's constructor sends.
 */
package com.ixtenia.restart;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class InitFunction implements FREFunction {
	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try {
			
			MyReceiver receiver = new MyReceiver(fContext);  // 注冊廣播接收
			IntentFilter filter = new IntentFilter(MyReceiver.MYARECEIVER_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				fContext.getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				fContext.getActivity().registerReceiver(receiver, filter);
			}
			
			if(UDContext.sdkCtrl == null){ // 連接是否為空
					UDContext.sdkCtrl = new SDKWrapper(fContext.getActivity(), args);
			}
			result = FREObject.newObject(1); // 固定返回值
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return result;
	}
}

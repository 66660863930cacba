/*
 * Sets up the native side: registers a MyReceiver so that matching broadcasts reach ActionScript,
 * then builds the shared SDK wrapper from the app key in args[0].
 */
package com.ixtenia.androidlibrary;

import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class InitFunction implements FREFunction{

	@Override
	public FREObject call(FREContext fContext, FREObject[] args){
		FREObject result = null;
		try{
			MyReceiver filter = new MyReceiver(fContext);  
			// Registration happens before args[0] is read, so the receiver stays registered even
			// when the key is missing and the call returns null.
			fContext.getActivity().registerReceiver(filter, new IntentFilter(MyReceiver.MYARECEIVER_ACTION)); 
			String pAppKey = args[0].getAsString();
			// Only the first successful call builds the wrapper; later calls keep it, so a
			// different key is ignored.
			if(UDContext.sdkCtrl == null)
			{
				UDContext.sdkCtrl = new SDKWrapper(fContext.getActivity(), pAppKey);
			}
			result = FREObject.newObject(1);
		}
		catch(FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}

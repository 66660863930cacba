package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Needs at least three string arguments: message, title and button label; fewer throw inside the
 * try and return null.
 */
public class LogoutFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject frevile = null;
		try {
			
			String value1 =  args[0].getAsString(); // 參數索引為0~參數-1，args該陣列的長度為參數個數
			String value2 =  args[1].getAsString();
			String value3 =  args[2].getAsString();
			// If init has not run, nothing is shown but 1 is still returned.
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.Logout(value1, value2, value3); // 呼叫SDKWrapper內的Logout函式
			}
			frevile = FREObject.newObject(1); // 固定返回值
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return frevile;
	}

}

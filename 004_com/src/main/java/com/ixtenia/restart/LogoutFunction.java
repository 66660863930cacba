/*
 * Passes three string arguments (message, title, button label) to the shared wrapper's Logout
 * dialog and returns 1.
 */
package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogoutFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			
			String message =  args[0].getAsString(); // 參數索引為0~參數-1，args該陣列的長度為參數個數
			String title =  args[1].getAsString();
			String confirmLabel =  args[2].getAsString();
			// Before init has run, sdkCtrl is null, so no dialog appears, yet 1 is still returned.
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.Logout(message, title, confirmLabel); // 呼叫SDKWrapper內的Logout函式
			}
			result = FREObject.newObject(1); // 固定返回值
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

}

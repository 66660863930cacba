/*
 * Passes four string arguments (message, title, cancel label, confirm label) to the shared
 * wrapper's Show dialog. It returns 1 even when no wrapper exists yet and nothing is shown.
 */
package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 離開遊戲
 */
public class ShowFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			String message =  args[0].getAsString(); // 參數索引為0~參數-1，args該陣列的長度為參數個數
			String title =  args[1].getAsString();
			String cancelLabel =  args[2].getAsString();
			String confirmLabel =  args[3].getAsString();
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.Show(message, title, cancelLabel, confirmLabel); // 呼叫SDKWrapper內的Show函式
			}
			result = FREObject.newObject(1); // 固定返回值
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	

}

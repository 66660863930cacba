package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 呼叫訊息視窗
 */
public class ShowMessageFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject frevile = null;
		try {
			String value1 =  args[0].getAsString(); // 參數索引為0~參數-1，args該陣列的長度為參數個數
			String value2 =  args[1].getAsString();
			String value3 =  args[2].getAsString();
			String value4 =  args[3].getAsString();
			// If init has not run, no dialog appears but 1 is still returned.
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.showMessage(value1, value2, value3, value4); // 呼叫SDKWrapper內的showMessage函式
			}
			frevile = FREObject.newObject(1); // 固定返回值
		}catch(Exception e){
			e.printStackTrace();
		}
		return frevile;
	}
	

}

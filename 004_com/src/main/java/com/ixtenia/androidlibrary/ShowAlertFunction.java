/*
 * Unpacks five ActionScript arguments (string, string, int, string, string) and passes them to
 * udShowAlert on the shared wrapper.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowAlertFunction  implements FREFunction{

	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try{
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.udShowAlert(
						args[0].getAsString(),
						args[1].getAsString(),
						args[2].getAsInt(),
						args[3].getAsString(),
						args[4].getAsString());
			}
			// Fewer than five arguments, or wrong types, throw before this line, so the result is
			// null.
			result = FREObject.newObject(1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

}

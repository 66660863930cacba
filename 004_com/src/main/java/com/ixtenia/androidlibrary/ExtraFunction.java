/*
 * Hands the whole argument array to udExtraFunction on the shared wrapper that InitFunction
 * creates.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ExtraFunction  implements FREFunction{

	@Override
	public FREObject call(FREContext fContext, FREObject[] args) {
		FREObject result = null;
		try{
			if(UDContext.sdkCtrl != null){
				UDContext.sdkCtrl.udExtraFunction(args);
			}
			// Returns 1 even when Init never ran and nothing was called; only an exception yields
			// null.
			result = FREObject.newObject(1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

}

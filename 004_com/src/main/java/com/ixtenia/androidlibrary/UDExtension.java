/*
 * Extension entry point: each createContext call returns a new UDContext, whatever id is passed.
 */
package com.ixtenia.androidlibrary;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UDExtension implements FREExtension {

	@Override
	public FREContext createContext(String extId) {
		return new UDContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}

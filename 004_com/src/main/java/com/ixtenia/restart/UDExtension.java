/*
 * Creates a new UDContext for each createContext call, whatever extId is; initialize and dispose
 * do nothing.
 */
package com.ixtenia.restart;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UDExtension implements FREExtension {

	public UDExtension() {
	}
	
	public void initialize() {
	}
	
	public void dispose() {
	}
	
	public FREContext createContext(String extId) {
		return new UDContext();
	}
}

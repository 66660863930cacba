/*
 * Stand-in for the AIR runtime's FREFunction (the AIR SDK's FlashRuntimeExtensions.jar, which can't be had):
 * a native function that ActionScript calls through its extension context.
 */
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}

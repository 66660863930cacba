/*
 * Stand-in for the AIR runtime's FREExtension (the AIR SDK's FlashRuntimeExtensions.jar, which can't be had):
 * the entry point the runtime creates once and asks for contexts.
 */
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}

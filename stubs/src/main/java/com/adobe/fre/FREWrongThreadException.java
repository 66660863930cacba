/*
 * Stand-in for the AIR runtime's FREWrongThreadException (the AIR SDK's FlashRuntimeExtensions.jar, which can't
 * be had): an FREObject was made off the thread the runtime calls the extension on.
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}

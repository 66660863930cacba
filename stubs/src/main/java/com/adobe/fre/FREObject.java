/*
 * Stand-in for the AIR runtime's FREObject (the AIR SDK's FlashRuntimeExtensions.jar, which can't be had): an
 * ActionScript value handed to or returned by a native function. The runtime calls extensions on the main
 * thread, so an int made on another thread is refused as the runtime refuses it.
 */
package com.adobe.fre;

import android.os.Looper;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new FREWrongThreadException("not on the runtime's thread");
		}
		return new FREObject(value);
	}

	/**
	 * Any thread here; the runtime also refuses off-thread Strings.
	 */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return (String) value;
	}

	public int getAsInt() {
		return (Integer) value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}

/*
 * Thin wrapper over Android Base64 that Encryptor uses for ciphertext.
 */
package cn.uc.gamesdk.lib.util.security;

import android.util.Base64;

public class Base64Encoder {

	/** 不换行的Base64编码 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}

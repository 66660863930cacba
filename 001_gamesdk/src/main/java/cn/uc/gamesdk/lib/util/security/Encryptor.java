/*
 * Encrypts single field values with an RSA public key fetched from the server and cached in a
 * static field. The first encrypt call fetches the key if none is cached, and refreshKey can be
 * called at any time to replace it. Output is PKCS#1-padded RSA ciphertext in single-line Base64.
 */
package cn.uc.gamesdk.lib.util.security;

import android.util.Base64;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器的RSA公钥（system.key.get）加密字段，结果为Base64
 */
public class Encryptor {
	private static final String TAG = "Encryptor";

	/** 加密原值的MD5（十六进制小写） */
	public static final int FORMAT_MD5 = 2;

	private static final String SERVICE_KEY_GET = "system.key.get";

	/**
	 * Shared by all threads without locking; encrypt copies it into a local first, so one call
	 * uses a single key throughout.
	 */
	private static PublicKey publicKey;

	/**
	 * 加密value，fmt为FORMAT_MD5时加密它的MD5。还没有公钥时先向服务器获取。
	 * 
	 * @throws Exception
	 *             取不到公钥或加密失败
	 */
	public static String encrypt(int fmt, String value) throws Exception {
		PublicKey key = publicKey;
		if (key == null) {
			if (!refreshKey()) {
				throw new IllegalStateException("取不到服务器公钥");
			}
			key = publicKey;
		}
		// Any fmt other than FORMAT_MD5 encrypts the raw value; the MD5 form is always 32 ASCII
		// bytes.
		String plain = fmt == FORMAT_MD5 ? md5(value) : value;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// RSA with PKCS1 padding takes at most the key size in bytes minus 11, such as 117 bytes
		// for a 1024-bit key; a longer UTF-8 plaintext makes doFinal throw.
		return new String(Base64Encoder.encode(cipher.doFinal(plain.getBytes("UTF-8"))), "UTF-8");
	}

	/**
	 * 向服务器重新获取公钥
	 * 
	 * @return 是否取到
	 */
	public static boolean refreshKey() {
		Response response = RequestSender.send(null, SERVICE_KEY_GET, "{}", "core_4.0.0.5");
		// A failed response and a missing or empty key field are treated alike, and the cached key
		// is left as it was.
		String encoded = response.isSuccess() ? response.getData().optString("key") : null;
		if (StringUtils.isEmpty(encoded)) {
			Logger.warn(TAG, "refreshKey", "获取公钥失败: " + response.getMessage());
			return false;
		}
		try {
			// The key arrives as Base64 of an X.509 SubjectPublicKeyInfo, which X509EncodedKeySpec
			// expects.
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT));
			publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "refreshKey", "公钥格式错误", e);
			return false;
		}
	}

	private static String md5(String value) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

/*
 * Computes MD5 digests of streams or UTF-8 strings as 32 lowercase hex characters.
 */
package cn.uc.gamesdk.lib.util.hash;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5，小写十六进制
 */
public class HashUtils {

	public static String streamMd5(InputStream in) throws IOException {
		MessageDigest md = md5();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			md.update(buf, 0, n);
		}
		// The stream is read to its end but not closed.
		return toHex(md.digest());
	}

	public static String stringHash(String s) {
		try {
			return toHex(md5().digest(s.getBytes("UTF-8")));
		} catch (IOException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only turns the
			// checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff makes the byte unsigned: byte -1 becomes 255, printed ff, and 10 prints as
			// 0a thanks to %02x.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

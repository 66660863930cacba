package cn.uc.gamesdk.lib.util;

import java.net.URI;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Null-safe: two nulls are equal, but null and "" are not.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** A China Mobile IMSI starts with 46000, 46002 or 46007. */
	public static boolean isCmccImsi(String imsi) {
		return imsi != null && (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"));
	}

	/** The host of a url, or null when it has none; throws IllegalArgumentException when the url doesn't parse. */
	public static String getDomain(String url) {
		// A url with no scheme, such as "a.com/x", parses as a path and gives null.
		return URI.create(url).getHost();
	}
}

package cn.uc.gamesdk.lib.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	/** Closes quietly; null is fine. */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// Close errors are swallowed, so this fits in finally blocks without hiding an
				// earlier exception.
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}

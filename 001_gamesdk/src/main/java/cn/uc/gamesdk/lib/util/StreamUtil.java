/*
 * Reads a whole stream into a UTF-8 string through a growing in-memory buffer.
 */
package cn.uc.gamesdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/** 读出流的全部内容（UTF-8）；流为null时抛IOException */
	public static String readToString(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("没有输入流");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The stream is read to its end but left open; closing it is the caller's job.
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}

package cn.uc.gamesdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/** The rest of the stream as UTF-8 text; a null stream is an IOException. */
	public static String readToString(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("no stream");
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}

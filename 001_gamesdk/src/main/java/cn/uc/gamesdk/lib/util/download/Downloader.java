/*
 * Fetches one URL into a file with 15-second connect and read timeouts, returning true only when a
 * 200 response body was written in full.
 */
package cn.uc.gamesdk.lib.util.download;

import android.os.Handler;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET下载到文件；失败时删除未完成的文件
 */
public class Downloader {
	private static final String TAG = "Downloader";
	private static final int TIMEOUT = 15000;

	/**
	 * @param handler 不使用，调用方均传null
	 */
	public boolean download(String url, String target, Handler handler) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 is a failure, so a 204 or 206 also leaves no file.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				out = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				// Set only after the copy loop ends, so an exception midway leaves it false and
				// the partial file is removed below.
				success = true;
			} else {
				Logger.error(TAG, "download", url + " -> HTTP " + conn.getResponseCode());
			}
		} catch (Exception e) {
			Logger.error(TAG, "download", "下载失败: " + url, e);
		} finally {
			IoUtils.close(out);
			IoUtils.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!success) {
			// Runs after the finally block, so the output stream is already closed when the file
			// is deleted.
			new File(target).delete();
		}
		return success;
	}
}

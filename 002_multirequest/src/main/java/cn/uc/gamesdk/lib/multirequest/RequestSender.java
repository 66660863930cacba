/*
 * Sends one service call to the SDK server as a blocking HTTP POST and wraps the reply in a
 * Response. The RequestItem and RequestParams overloads turn their argument into a data string and
 * pass it to the String form. That form builds the envelope, posts it, reads the whole body and
 * hands it to Response, whose constructor parses it and tells its listener. Any exception becomes
 * an IO_ERROR Response, whether it comes from bad data JSON, a timeout or an HTTP error status.
 */
package cn.uc.gamesdk.lib.multirequest;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.RequestItem;
import cn.uc.gamesdk.lib.multirequest.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * POSTs {"service": s, "data": {...}, "ver": v} as UTF-8 JSON to the given url, or to GlobalVars.serverUrl when the
 * url is null, and parses the reply. An I/O failure gives code -3.
 */
public class RequestSender {
	public static final int IO_ERROR = -3;
	/**
	 * Applies to connecting and to reading separately, so one call can block for about 30 s.
	 */
	private static final int TIMEOUT = 15000;

	public static Response send(String service, RequestItem item, String ver) {
		// This overload always posts to GlobalVars.serverUrl, and a null item sends an empty data
		// object.
		return send(null, service, item == null ? null : item.toRequestData().toString(), ver);
	}

	public static Response send(String url, String service, RequestParams params, String ver) {
		return send(url, service, params == null ? null : params.toString(), ver);
	}

	public static Response send(String url, String service, String data, String ver) {
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject();
			body.put("service", service);
			// data must be the text of a JSON object; any other text throws here, and the call
			// returns IO_ERROR before a connection is opened.
			body.put("data", data == null ? new JSONObject() : new JSONObject(data));
			body.put("ver", ver);
			// When serverUrl is null as well, URL construction throws and the result is IO_ERROR.
			conn = (HttpURLConnection) new URL(url == null ? GlobalVars.serverUrl : url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			// A body that isn't valid JSON gives code -2 from Response, not IO_ERROR.
			return new Response(service, buf.toString("UTF-8"));
		} catch (Exception e) {
			return Response.fail(IO_ERROR, "网络请求失败: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

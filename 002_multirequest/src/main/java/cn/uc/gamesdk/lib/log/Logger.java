package cn.uc.gamesdk.lib.log;

import android.util.Log;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.multirequest.RequestSender;

import org.json.JSONObject;

/**
 * Logs through android.util.Log; report also sends the entry to the SDK server (stat.report).
 */
public class Logger {

	/** Hears whether a resource update was reported. */
	public interface ResourceUpdateListener {
		void onSuccess();

		void onFailure();
	}

	public static void debug(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(tag, method + ": " + msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}

	public static void error(String tag, String method, String msg, Throwable e) {
		Log.e(tag, method + ": " + msg, e);
	}

	public static void error(String tag, String method, String type, String msg, Throwable e, int level, String ver) {
		Log.e(tag, method + " [" + type + "/" + level + "/" + ver + "]: " + msg, e);
	}

	/** Logs the entry as an error and sends it to the SDK server in the background. */
	public static void report(String tag, String method, String type, String msg, Throwable e, int level,
			final String ver) {
		error(tag, method, type, msg, e, level, ver);
		// With no server address there is nothing to post to, so the entry is only logged.
		if (GlobalVars.serverUrl == null) {
			return;
		}
		final JSONObject data = new JSONObject();
		try {
			data.put("name", "log");
			data.put("tag", tag);
			data.put("method", method);
			data.put("type", type);
			data.put("msg", msg);
			data.put("error", e == null ? "" : e.toString());
			data.put("level", level);
		} catch (Exception ignored) {
			return;
		}
		// Sent on its own thread so the caller doesn't wait on the network; the response is not
		// looked at.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null url means GlobalVars.serverUrl, read when this thread runs rather than
				// when report was called.
				RequestSender.send(null, "stat.report", data.toString(), ver);
			}
		}).start();
	}
}

package cn.uc.gamesdk.lib.log;

import cn.uc.gamesdk.core.message.dispatch.MessageDispatcher;
import cn.uc.gamesdk.lib.data.QueueItem;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports named events and stats to the server (stat.report): at once on a thread of its own when asked, else
 * through the message queue.
 */
public class EventReporter {

	public static void report(String name) {
		report(name, null, false);
	}

	public static void report(String name, boolean now) {
		report(name, null, now);
	}

	/** The listener, when given, hears whether the server accepted the report. */
	public static void report(String name, final Logger.ResourceUpdateListener listener, boolean now) {
		// The entry is built on the caller's thread, so its time is when report was called, not
		// when it was sent.
		final String data = entry(name, "event");
		// Queued reports never reach the listener.
		if (!now) {
			MessageDispatcher.getInstance().dispatch(new QueueItem(QueueItem.TYPE_REPORT, data));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network calls are not allowed on Android's main thread, hence the thread of its
				// own.
				Response response = RequestSender.send(null, "stat.report", data, "core_4.0.0.5");
				if (listener == null) {
					return;
				}
				if (response.isSuccess()) {
					listener.onSuccess();
				} else {
					listener.onFailure();
				}
			}
		}).start();
	}

	public static void stat(String name) {
		MessageDispatcher.getInstance().dispatch(new QueueItem(QueueItem.TYPE_REPORT, entry(name, "stat")));
	}

	/**
	 * The text {name, type, time}; type is "event" or "stat", time is epoch milliseconds.
	 */
	private static String entry(String name, String type) {
		JSONObject entry = new JSONObject();
		try {
			entry.put("name", name);
			entry.put("type", type);
			entry.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entry.toString();
	}
}

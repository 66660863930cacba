package cn.uc.gamesdk.lib.data;

/**
 * A message for the message queue: its type and its data (JSON text), sent to the server as stat.report.
 */
public class QueueItem {
	/** A reported event or stat (EventReporter). */
	public static final int TYPE_REPORT = 1;

	/**
	 * Immutable. data is the JSON text as given and is not checked here.
	 */
	private final int type;
	private final String data;

	public QueueItem(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}

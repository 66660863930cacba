package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.lib.data.QueueItem;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Messages that could not be sent (table message), kept for the next start.
 */
public class MessageStore {
	private static final String TABLE = "message";

	/** The table, created with the SDK's database (DatabaseHelper.onCreate). */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, data TEXT)";

	private final SQLiteOpenHelper helper;

	public MessageStore(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Asked for on each use; the helper keeps and hands back its open database.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Each call adds a row, so an item saved twice is stored twice.
	 */
	public void save(QueueItem item) {
		ContentValues values = new ContentValues();
		values.put("type", item.getType());
		values.put("data", item.getData());
		db().insert(TABLE, null, values);
	}

	/** The stored messages in order; they leave the store unless keep. */
	public synchronized Queue<QueueItem> loadMessages(boolean keep) {
		// Ordering by the AUTOINCREMENT id returns the messages in the order they were saved.
		Queue<QueueItem> items = new LinkedList<QueueItem>();
		Cursor cursor = db().query(TABLE, new String[] { "type", "data" }, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				items.add(new QueueItem(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		// The rows are removed only after the cursor is closed; with keep they stay, and the next
		// load returns the same messages again.
		if (!keep) {
			db().delete(TABLE, null, null);
		}
		return items;
	}
}

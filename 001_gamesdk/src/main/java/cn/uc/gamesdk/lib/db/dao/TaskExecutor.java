package cn.uc.gamesdk.lib.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.lib.data.model.DownloadTaskInfo;

/**
 * The download records (table download_task) of the SDK's database.
 */
public class TaskExecutor {
	private static final String TABLE = "download_task";

	/** The table, created with the SDK's database (DatabaseHelper.onCreate). */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "res_flag TEXT, version_code TEXT, incremental INTEGER, finished INTEGER, state INTEGER, size INTEGER)";

	private final SQLiteOpenHelper helper;

	public TaskExecutor(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** The new record's row id, or -1 on failure. */
	public long insert(DownloadTaskInfo info) {
		ContentValues values = new ContentValues();
		values.put("res_flag", info.getResFlag());
		values.put("version_code", info.getVersionCode());
		// SQLite has no boolean column type, so flags are kept as 1 or 0.
		values.put("incremental", info.isIncremental() ? 1 : 0);
		values.put("finished", info.isFinished() ? 1 : 0);
		values.put("state", info.getState());
		values.put("size", info.getSize());
		return db().insert(TABLE, null, values);
	}

	/** The latest record of the resFlag (its version code, which is all callers read), or null. */
	public DownloadTaskInfo find(String resFlag) {
		// String.valueOf turns a null resFlag into the text "null", so the query never gets a null
		// bind argument, which SQLiteDatabase rejects. "id DESC" with a limit of 1 picks the
		// newest row.
		Cursor cursor = db().query(TABLE, new String[] { "version_code" }, "res_flag = ?",
				new String[] { String.valueOf(resFlag) }, null, null, "id DESC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Only the version code is read back; every other field keeps its default.
			DownloadTaskInfo info = new DownloadTaskInfo();
			info.setVersionCode(cursor.getString(0));
			return info;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The count of rows removed; 0 on an empty table.
	 */
	public int deleteAll() {
		return db().delete(TABLE, null, null);
	}
}

/*
 * A singleton SQLiteOpenHelper for ucgamesdk.db, tied to GlobalVars.context; getInstance builds a
 * new helper when that context changes. The TaskExecutor and MessageStore wrappers are created
 * fresh on every call around the current instance. onCreate makes pay_params and the tables those
 * classes define. savePayParams stamps each row with the time, and clearExpired uses that time to
 * drop old rows. The pay_params methods log failures instead of throwing them.
 */
package cn.uc.gamesdk.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.lib.db.dao.MessageStore;
import cn.uc.gamesdk.lib.db.dao.TaskExecutor;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.sms.SmsPayParams;

/**
 * SDK的数据库。pay_params按IMEI保存短信支付用的IMSI和payKey，供读不到IMSI时使用。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	private static final String DB_NAME = "ucgamesdk.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_PAY_PARAMS = "pay_params";

	/** 保存超过此时长的记录为过期 */
	private static final long EXPIRE_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private static DatabaseHelper instance;

	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** 当前应用（GlobalVars.context）的数据库 */
	public static synchronized DatabaseHelper getInstance() {
		// The context is compared by reference, so any different Context object, even one for the
		// same app, produces a new helper.
		if (instance == null || instance.context != GlobalVars.context) {
			instance = new DatabaseHelper(GlobalVars.context);
		}
		return instance;
	}

	/** 当前数据库的下载记录 */
	public static TaskExecutor getTaskExecutor() {
		return new TaskExecutor(getInstance());
	}

	/** 当前数据库中未发送的消息 */
	public static MessageStore getMessageStore() {
		return new MessageStore(getInstance());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_PAY_PARAMS
				+ " (imei TEXT PRIMARY KEY, imsi TEXT, pay_key TEXT, time INTEGER)");
		// SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so these
		// tables are created once per install.
		db.execSQL(TaskExecutor.CREATE_TABLE);
		db.execSQL(MessageStore.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存IMEI对应的IMSI和payKey */
	public void savePayParams(String imei, String imsi, String payKey) {
		ContentValues values = new ContentValues();
		values.put("imei", imei);
		values.put("imsi", imsi);
		values.put("pay_key", payKey);
		// Epoch milliseconds; clearExpired compares this value with its cutoff.
		values.put("time", System.currentTimeMillis());
		try {
			// replace acts as insert-or-replace on the imei primary key, so saving again for the
			// same IMEI overwrites its imsi, pay_key and time.
			getWritableDatabase().replace(TABLE_PAY_PARAMS, null, values);
		} catch (Exception e) {
			Logger.error(TAG, "savePayParams", "保存失败", e);
		}
	}

	/** IMEI对应的IMSI和payKey，没有时返回null */
	public SmsPayParams findPayParams(String imei) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(TABLE_PAY_PARAMS, new String[] { "imsi", "pay_key" }, "imei = ?",
					new String[] { imei }, null, null, null);
			// No row for the IMEI returns null; a row whose columns are null still yields params,
			// with null imsi or payKey.
			if (!cursor.moveToFirst()) {
				return null;
			}
			SmsPayParams params = new SmsPayParams();
			params.setImei(imei);
			params.setImsi(cursor.getString(0));
			params.setPayKey(cursor.getString(1));
			return params;
		} catch (Exception e) {
			Logger.error(TAG, "findPayParams", "查询失败", e);
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 删除过期的记录 */
	public void clearExpired() {
		try {
			// EXPIRE_MILLIS is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. A row is removed only
			// when its time is strictly older than now minus that amount, so a row saved at T
			// survives a call at exactly T plus 30 days.
			getWritableDatabase().delete(TABLE_PAY_PARAMS, "time < ?",
					new String[] { String.valueOf(System.currentTimeMillis() - EXPIRE_MILLIS) });
		} catch (Exception e) {
			Logger.error(TAG, "clearExpired", "清除过期记录失败", e);
		}
	}
}

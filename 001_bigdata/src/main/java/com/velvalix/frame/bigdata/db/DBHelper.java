/*
 * Keeps the SDK's SQLite store behind one process-wide helper with three entry points: an insert
 * from a map, raw SQL for writes, and a query that turns each row into a map from column name to
 * string. All three are synchronized on the single instance, so calls from different threads run
 * one at a time.
 */
package com.velvalix.frame.bigdata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's database: table datainfo holds one stored action line a row.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ums_agent.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The first caller's Context is the one kept; later calls get the same helper whatever Context
	 * they pass.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// timestamp: epoch ms. The index keeps rows of the same ms in the order they were added.
		db.execSQL("create table datainfo (id integer primary key autoincrement, message text,"
				+ " timestamp integer default (cast((julianday('now') - 2440587.5) * 86400000 as integer)))");
		db.execSQL("create index datainfo_timestamp on datainfo (timestamp)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insert(String table, Map<String, Object> values) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// Every value is stored as its String.valueOf text, so a number becomes its decimal
			// text and a null value becomes the text "null".
			cv.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		getWritableDatabase().insert(table, null, cv);
	}

	public synchronized void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public synchronized List<Map> queryListMap(String sql, String[] args) {
		List<Map> list = new ArrayList<Map>();
		// args fill the ? placeholders of sql in order; null means there are none.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as text, so a count comes back as a String (count(*) of
					// 3 gives "3"), and a column name repeated in the result keeps only its last
					// value.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}
		return list;
	}
}

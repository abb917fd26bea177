/*
 * Opens the app-private SQLite file melvono.db through the current activity and manages the order
 * table. Each method here opens its own connection and closes it before returning, so no handle is
 * shared; open() leaves closing to its caller.
 */
package com.sg.melvono.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {
	public static final String DB_NAME = "melvono.db";
	public static final String TABLE_NAME_ORDER_NEW = "order_new";

	// 订单表：每笔支付的金额与日期(yyyy-MM-dd)
	private static final String CREATE_ORDER_NEW = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ORDER_NEW
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, price REAL NOT NULL, date TEXT NOT NULL)";

	public static SQLiteDatabase open() {
		// Throws NullPointerException if ContextConfigure.getActivity() has no activity yet.
		return ContextConfigure.getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public boolean tabbleIsExist(String tableName) {
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName });
		try {
			// count(*) always yields exactly one row; any count above zero means a table with that
			// name exists.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
			db.close();
		}
	}

	public void initNewOrderDB() {
		SQLiteDatabase db = open();
		try {
			// IF NOT EXISTS makes repeated calls harmless.
			db.execSQL(CREATE_ORDER_NEW);
		} finally {
			db.close();
		}
	}
}

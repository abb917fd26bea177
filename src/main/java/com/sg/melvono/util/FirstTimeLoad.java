/*
 * Sums the prices of today's orders, matching rows whose date text equals the local date formatted
 * as yyyy-MM-dd.
 */
package com.sg.melvono.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirstTimeLoad {
	// 今日已支付的金额
	public static float getTodayCost() {
		// Locale.US keeps the digits ASCII, so the string matches the stored dates.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		SQLiteDatabase db = DBUtil.open();
		// The order table must already exist (initNewOrderDB), or rawQuery throws.
		Cursor cursor = db.rawQuery("SELECT SUM(price) FROM " + DBUtil.TABLE_NAME_ORDER_NEW + " WHERE date = ?",
				new String[] { today });
		try {
			return cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
		} finally {
			cursor.close();
			db.close();
		}
	}
}

/*
 * Stores favourites in one SQLite table, SCZB, behind a SQLiteOpenHelper that creates the table on
 * first use. Every method opens the database, runs one statement and closes it again, so no
 * connection is held between calls. Reads go through query, which turns each result row into a map
 * from column name to text.
 */
package com.rensaza.csdb.sjzx.utils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏指标数据访问: the favourite indicators, kept in the app's SQLite database file.
 * A row holds ZB_ID, THEME_MC, ZB_MC, CATEGORY_MC and ZB_DATA (the indicator JSON the chart
 * shows); rows come back as maps keyed by those column names.
 */
public class SczbDao {

	private static final String DB_NAME = "sczb.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "SCZB";

	private final DbHelper helper;

	public SczbDao(Context context) {
		// The application context is kept, so the helper holds no activity.
		helper = new DbHelper(context.getApplicationContext());
	}

	/** One row whose key COUNT holds how many favourites have the id args[0]. */
	public ArrayList<Map<String, String>> getDataCount(String[] args) {
		// The count comes back as text, for example [{COUNT=0}] when the id is not saved.
		return query("SELECT COUNT(*) AS COUNT FROM " + TABLE + " WHERE ZB_ID = ?", args);
	}

	/** args: indicator id, theme name, indicator name, category name, indicator JSON. */
	public void savaDataToDb(ArrayList<String> args) {
		ContentValues values = new ContentValues();
		values.put("ZB_ID", args.get(0));
		values.put("THEME_MC", args.get(1));
		values.put("ZB_MC", args.get(2));
		values.put("CATEGORY_MC", args.get(3));
		values.put("ZB_DATA", args.get(4));
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Nothing enforces unique ids, so saving the same ZB_ID twice gives two rows.
			db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}

	/** Every favourite, in the order saved. */
	public ArrayList<Map<String, String>> getAllData() {
		return query("SELECT ZB_ID, THEME_MC, ZB_MC, CATEGORY_MC, ZB_DATA FROM " + TABLE
				+ " ORDER BY ID", new String[0]);
	}

	/** Deletes the favourites whose id is args[0]. */
	public void deleteData(String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(TABLE, "ZB_ID = ?", args);
		} finally {
			db.close();
		}
	}

	private ArrayList<Map<String, String>> query(String sql, String[] args) {
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// getString returns every column as text, whatever its stored type.
					row.put(c.getColumnName(i), c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			// Both the cursor and the database are closed even when reading fails.
			c.close();
			db.close();
		}
		return rows;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// ID is the autoincrement key, and ZB_ID is an ordinary column.
			db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " ZB_ID TEXT, THEME_MC TEXT, ZB_MC TEXT, CATEGORY_MC TEXT, ZB_DATA TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

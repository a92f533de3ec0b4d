/*
 * Opens download.db at schema version 1 and creates the thread_info table on first open, with url,
 * start, end and finished columns per thread_id. onUpgrade does nothing.
 */
package com.fenvozo.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table thread_info(_id integer primary key autoincrement, thread_id int, url text, start int, end int, finished int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

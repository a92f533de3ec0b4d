/*
 * Keeps download progress in the thread_info table through DBHelper. Rows are inserted, updated by
 * url and thread id, read back as ThreadInfo lists, and deleted by url. Every method is
 * synchronized on this instance, so download threads that share one DAO take turns.
 */
package com.fenvozo.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvozo.entity.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ThreadDao on SQLite: one thread_info row per (url, thread_id).
 */
public class ThreadDaoImpl implements ThreadDao {
	private DBHelper dbHelper;

	public ThreadDaoImpl(Context context) {
		dbHelper = new DBHelper(context);
	}

	@Override
	public synchronized void insertThread(ThreadInfo threadInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into thread_info(thread_id, url, start, end, finished) values(?, ?, ?, ?, ?)",
				new Object[] { threadInfo.getId(), threadInfo.getUrl(), threadInfo.getStart(), threadInfo.getEnd(), threadInfo.getFinished() });
	}

	@Override
	public synchronized void deleteThread(String url) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from thread_info where url = ?", new Object[] { url });
	}

	@Override
	public synchronized void updateThread(String url, int threadId, int finished) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the finished column changes; start and end keep the values written by insertThread.
		// If no row matches url and thread id, the update changes nothing.
		db.execSQL("update thread_info set finished = ? where url = ? and thread_id = ?", new Object[] { finished, url, threadId });
	}

	@Override
	public synchronized List<ThreadInfo> getThreads(String url) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select thread_id, url, start, end, finished from thread_info where url = ?", new String[] { url });
		while (cursor.moveToNext()) {
			// The column order in the select fixes the constructor argument order: thread_id, url,
			// start, end, finished.
			list.add(new ThreadInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
		return list;
	}

	@Override
	public synchronized boolean isExists(String url, int threadId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select _id from thread_info where url = ? and thread_id = ?", new String[] { url, String.valueOf(threadId) });
		// Any matching row makes this true; duplicate rows for the same pair give the same result.
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}
}

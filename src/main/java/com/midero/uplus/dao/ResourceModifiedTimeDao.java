/*
 * Keeps one last-modified time per url_md5 key in the resource_modified_time table. update reads
 * the current value through getModifiedTime, inserts a row when none exists, and otherwise
 * overwrites the time.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ResourceModifiedTimeDao implements ColumnName.ResourceModifiedTime {
	private SQLiteDatabase db;

	public ResourceModifiedTimeDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Inserts without checking for an existing key; update is the path that avoids duplicate rows.
	 */
	public void insert(String urlMd5, long modifiedTime) {
		ContentValues values = getContentValues(urlMd5, modifiedTime);
		db.insert("resource_modified_time", null, values);
	}

	public void update(String urlMd5, long modifiedTime) {
		long oldModifiedTime = getModifiedTime(urlMd5);
		if (oldModifiedTime == -1) {
			insert(urlMd5, modifiedTime);
		} else {
			ContentValues values = new ContentValues();
			values.put("last_modified_time", modifiedTime);
			db.update("resource_modified_time", values, "url_md5 = ?",
					new String[] { urlMd5 });
		}
	}

	/**
	 * Returns -1 when no row matches, which update uses as its signal to insert rather than
	 * update.
	 */
	public long getModifiedTime(String urlMd5) {
		long modifiedTime = -1;
		String sql = "select last_modified_time from resource_modified_time where url_md5 = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { urlMd5 });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				modifiedTime = cursor.getLong(0);
			}
			cursor.close();
		}
		return modifiedTime;
	}

	private ContentValues getContentValues(String urlMd5, long modifiedTime) {
		ContentValues values = new ContentValues();
		values.put("url_md5", urlMd5);
		values.put("last_modified_time", modifiedTime);
		return values;
	}
}

/*
 * Stores CacheInfo records in the cache_info table, where a row is identified by the pair of id
 * and difficulty type. Update, delete and lookup all match on both columns. Two private helpers
 * convert a CacheInfo to a row and back using the same five columns.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class CacheInfoDao implements ColumnName.CacheInfoColumn {
	private SQLiteDatabase db;

	public CacheInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void insert(CacheInfo cacheInfo) {
		// Adds a row without first checking for an existing row with the same id and difficulty
		// type.
		db.insert("cache_info", null, getContentValues(cacheInfo));
	}

	public void delete(String groupId, int difficultyType) {
		// Selection arguments are bound as strings, so the int difficulty type is converted with
		// "" +. For example, 2 becomes "2".
		db.delete("cache_info", "id = ? and difficulty_type = ?", new String[] { groupId,
				"" + difficultyType });
	}

	/**
	 * 更新缓存信息
	 * 
	 * @param cacheInfo
	 */
	public void update(CacheInfo cacheInfo) {
		// Rewrites all five columns, including id and difficulty_type, on the row matched by the
		// object's own id and difficulty type.
		db.update("cache_info", getContentValues(cacheInfo), "id = ? and difficulty_type = ?", new String[] {
				cacheInfo.getId(), "" + cacheInfo.getDifficultyType() });
	}

	/**
	 * 更新缓存信息
	 * 
	 * @param id
	 * @param difficultyType
	 * @param values
	 */
	public void update(String id, int difficultyType, ContentValues values) {

		// Changes only the columns present in values, on every row that matches both keys.
		db.update("cache_info", values, "id = ? and difficulty_type = ?",
				new String[] { id, "" + difficultyType });
	}

	/**
	 * 通过id查询缓存信息
	 * 
	 * @param id
	 * @return
	 */
	public CacheInfo getCacheInfoById(String id, int difficultyType) {
		CacheInfo cacheInfo = null;
		// A null or empty id returns null without running a query.
		if (!TextUtils.isEmpty(id)) {
			String sql = "select * from cache_info where id = ? and difficulty_type = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { id, "" + difficultyType });
			if (cursor != null) {
				// Only the first matching row is read.
				if (cursor.moveToNext()) {
					cacheInfo = getCacheInfo(cursor);
				}
				cursor.close();
			}
		}
		return cacheInfo;
	}

	private CacheInfo getCacheInfo(Cursor cursor) {
		CacheInfo cacheInfo = new CacheInfo();
		cacheInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
		cacheInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		cacheInfo.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
		cacheInfo.setState(cursor.getInt(cursor.getColumnIndex("state")));
		cacheInfo.setDifficultyType(cursor.getInt(cursor.getColumnIndex("difficulty_type")));
		return cacheInfo;
	}

	private ContentValues getContentValues(CacheInfo cacheInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", cacheInfo.getId());
		contentValues.put("description", cacheInfo.getDescription());
		contentValues.put("progress", cacheInfo.getProgress());
		contentValues.put("state", cacheInfo.getState());
		contentValues.put("difficulty_type", cacheInfo.getDifficultyType());
		return contentValues;
	}
}

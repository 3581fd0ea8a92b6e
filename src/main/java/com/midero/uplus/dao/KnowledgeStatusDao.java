/*
 * Stores one integer status per knowledge id in the knwoledge_status table, using a SQLiteDatabase
 * supplied by the caller. Rows are keyed by the id column, and insert, update and delete all match
 * on it. Because insert does not check for an existing row, isItemExit lets a caller choose
 * between insert and update.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class KnowledgeStatusDao implements ColumnName.KnowledgeStatus {
	private SQLiteDatabase db;

	public KnowledgeStatusDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void insert(String id, int status) {
		db.insert("knwoledge_status", null,
				getContentValues(id, status));
	}

	public void delete(String knowledge_id) {
		db.delete("knwoledge_status", "id = ?",
				new String[]{knowledge_id});
	}

	public void update(String knowledgeId, int knowledgeStatus) {
		db.update("knwoledge_status", getContentValues(knowledgeId, knowledgeStatus),
				"id = ?", new String[]{knowledgeId});
	}

	/**
	 * Returns true when at least one row matches; a null cursor counts as no row.
	 */
	public boolean isItemExit(String knowledgeId) {
		String sql = "select * from knwoledge_status where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{knowledgeId});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	public int getStatusById(String knowledgeId) {
		String sql = "select * from knwoledge_status where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{knowledgeId});
		// Returns 0 both for a missing row and for a stored status of 0, so a caller cannot tell
		// the two apart from this value alone.
		int knowledgeStatus = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				knowledgeStatus = cursor.getInt(cursor.getColumnIndex("status"));
			}
			cursor.close();
		}
		return knowledgeStatus;
	}

	private ContentValues getContentValues(String knowledgeId, int knowledgeStatus) {
		ContentValues values = new ContentValues();
		values.put("id", knowledgeId);
		values.put("status", knowledgeStatus);
		return values;
	}
}

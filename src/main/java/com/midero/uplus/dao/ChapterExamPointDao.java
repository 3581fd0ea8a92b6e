/*
 * Maintains the chapter_exampoint_relation table, which links chapters and sections of a package
 * to exam points. insert first looks for a row with the same package, chapter and exam point, and
 * writes only when none exists, so inserting the same relation again leaves a single row. Reads
 * map rows to ChapterExamPoint through getChapterExamPoint(Cursor). The map-returning queries key
 * results by exam point id or by chapter id, so a later row with the same key replaces an earlier
 * one. Updates and deletes work on all rows of one package.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.ChapterExamPoint;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节与考点关联表的操作类
 * 
 * 
 */
public class ChapterExamPointDao implements ColumnName.ChapterExamPointRelColumn {

	/**
	 * Opened and closed by the caller.
	 */
	private SQLiteDatabase db;
	private static final String TAG = "ChapterExamPointDao";

	public ChapterExamPointDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void insert(ChapterExamPoint chapterExamPoint) {
		// The duplicate check compares only packageId, chapterId and examPointId. A relation that
		// differs only in section, name or order is therefore not inserted again.
		ChapterExamPoint oldChapterExamPoint = getChapterExamPoint(chapterExamPoint);
		if (oldChapterExamPoint == null) {
			ContentValues values = new ContentValues();
			values.put("packageId", chapterExamPoint.getPackageId());
			values.put("chapterId", chapterExamPoint.getChapterId());
			values.put("chapterName", chapterExamPoint.getChapterName());
			values.put("sectionId", chapterExamPoint.getSectionId());
			values.put("examPointId", chapterExamPoint.getExamPointId());
			// The order value is stored in the pointOrder column, which
			// getChapterExamPoint(Cursor) reads back.
			values.put("pointOrder", chapterExamPoint.getOrder());
			db.insert("chapter_exampoint_relation", null, values);
		}
	}

	private ChapterExamPoint getChapterExamPoint(ChapterExamPoint chapterExamPoint) {
		String sql = "SELECT * FROM chapter_exampoint_relation WHERE packageId = ? AND chapterId = ? AND "
				+ "examPointId = ?";
		Cursor cursor = db.rawQuery(
				sql,
				new String[] { chapterExamPoint.getPackageId(), chapterExamPoint.getChapterId(),
						chapterExamPoint.getExamPointId() });
		ChapterExamPoint chapterExamPoint_bak = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keeps the last matching row. The caller only checks whether the result is null.
				chapterExamPoint_bak = getChapterExamPoint(cursor);
			}
			cursor.close();
		}
		return chapterExamPoint_bak;
	}

	public void insert(ChapterExamPoint[] chapterExamPoints) {
		// Each element goes through the single-item insert, costing one lookup plus at most one
		// write, with no transaction around the loop.
		for (ChapterExamPoint chapterExamPoint : chapterExamPoints) {
			insert(chapterExamPoint);
		}
	}

	public void update(String paraPackageId, ContentValues values) {
		// The values are applied to every row of the given package.
		db.update("chapter_exampoint_relation", values, "packageId = ?", new String[] { paraPackageId });
	}

	/**
	 * 根据packageId删除对应表数据
	 * 
	 * @param packageId
	 */
	public void delete(String packageId) {
		db.delete("chapter_exampoint_relation", "packageId = ?", new String[] { packageId });
	}

	/**
	 * 通过查询条件查找表里的所有数据
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Map<String, ChapterExamPoint> getAllChapterExamPointSelect(String selection, String[] selectionArgs) {
		Map<String, ChapterExamPoint> chapterExamPointMap = new HashMap<String, ChapterExamPoint>();
		// selection must be a complete SQL query. It is passed unchanged to rawQuery along with
		// selectionArgs.
		Cursor cursor = db.rawQuery(selection, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChapterExamPoint chapterExamPoint = getChapterExamPoint(cursor);
				// Keyed by exam point id. If rows (chapter A, point P) and then (chapter B, point
				// P) are read, the map ends with one entry, P mapped to chapter B.
				chapterExamPointMap.put(chapterExamPoint.getExamPointId(), chapterExamPoint);
			}
			cursor.close();
		}
		return chapterExamPointMap;
	}

	/**
	 * 通过查询条件查找表里的所有数据
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Map<String, ChapterExamPoint> getAllChapterSelect(String selection, String[] selectionArgs) {
		Map<String, ChapterExamPoint> chapterExamPointMap = new HashMap<String, ChapterExamPoint>();
		Cursor cursor = db.rawQuery(selection, selectionArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ChapterExamPoint chapterExamPoint = getChapterExamPoint(cursor);
				// Keyed by chapter id, so each chapter keeps only whichever of its exam point rows
				// was read last.
				chapterExamPointMap.put(chapterExamPoint.getChapterId(), chapterExamPoint);
			}
			cursor.close();
		}
		return chapterExamPointMap;
	}

	/**
	 * 封装游标对象
	 * 
	 * @param cursor
	 * @return
	 */
	public ChapterExamPoint getChapterExamPoint(Cursor cursor) {
		ChapterExamPoint chapterExamPoint = new ChapterExamPoint();
		// Columns are read by name, so any query that selects this table's columns, such as SELECT
		// *, can be mapped.
		chapterExamPoint.setPackageId(cursor.getString(cursor.getColumnIndex("packageId")));
		chapterExamPoint.setChapterId(cursor.getString(cursor.getColumnIndex("chapterId")));
		chapterExamPoint.setSectionId(cursor.getString(cursor.getColumnIndex("sectionId")));
		chapterExamPoint.setExamPointId(cursor.getString(cursor.getColumnIndex("examPointId")));
		chapterExamPoint.setChapterName(cursor.getString(cursor.getColumnIndex("chapterName")));
		chapterExamPoint.setOrder(cursor.getInt(cursor.getColumnIndex("pointOrder")));
		return chapterExamPoint;
	}

	/**
	 * 根据多个packageId查询
	 * 
	 * @param packageIds
	 * @return
	 */
	public Map<String, ChapterExamPoint> getAllChapterExamPointsByIds(String[] packageIds) {
		// The IN list is built into the SQL text from arrayToString's output, so no selection
		// arguments are passed.
		String sql = "SELECT * FROM chapter_exampoint_relation WHERE packageId IN ("
				+ UplusUtils.arrayToString(packageIds) + ")";
		LogUtil.d(TAG, "getAllChapterExamPointsByIds sql:" + sql);
		// Merges the rows of all given packages into one map keyed by exam point id.
		return getAllChapterExamPointSelect(sql, null);
	}

	public Map<String, ChapterExamPoint> getAllChapterMapByIds(String[] packageIds) {
		String sql = "SELECT * FROM chapter_exampoint_relation WHERE packageId IN ("
				+ UplusUtils.arrayToString(packageIds) + ")";
		// Runs the same query but keys the result by chapter id.
		return getAllChapterSelect(sql, null);
	}

	/**
	 * 查询表所有的字段
	 * 
	 * @return
	 */
	public List<ChapterExamPoint> getAllChapterExamPoints() {
		// Returns every row as a plain list with no ordering clause, so no rows are merged by key.
		List<ChapterExamPoint> chapterExamPoints = new ArrayList<ChapterExamPoint>();
		String sql = "SELECT * FROM chapter_exampoint_relation";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				chapterExamPoints.add(getChapterExamPoint(cursor));
			}
			cursor.close();
		}
		return chapterExamPoints;
	}
}

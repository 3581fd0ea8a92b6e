/*
 * Stores one examPointIds string per topicId in the topic_exam_point table and maps query rows
 * back to TopicExamPoint objects. Each insert first looks up the topic id and writes only when it
 * is new. Every query path closes its cursor and builds rows through getTopicExamPoint.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.TopicExamPoint;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicExamPointDao implements ColumnName.TopicExamPointColumn {
	private SQLiteDatabase db;

	public TopicExamPointDao(SQLiteDatabase db) {
		this.db = db;
	}

	public void insert(TopicExamPoint topicExamPoint) {
		TopicExamPoint oldTopicExamPoint = this
				.getTopicExamPointById(topicExamPoint.getTopicId());
		if (oldTopicExamPoint == null) {
			ContentValues values = new ContentValues();
			values.put("topicId", topicExamPoint.getTopicId());
			values.put("examPointIds", topicExamPoint.getExamPointIds());
			db.insert("topic_exam_point", null, values);
		}
	}

	/**
	 * Inserts one element at a time, so each costs a lookup query, and when the array repeats a
	 * topic id only the first is kept.
	 */
	public void insert(TopicExamPoint[] topicExamPoints) {
		for (TopicExamPoint topicExamPoint : topicExamPoints) {
			insert(topicExamPoint);
		}
	}

	public void delete(String id) {
		db.delete("topic_exam_point", "topicId = ?", new String[] { id });
	}

	/**
	 * Changes only the columns present in values for the matching topic.
	 */
	public void update(String id, ContentValues values) {
		db.update("topic_exam_point", values, "topicId = ?", new String[] { id });
	}

	public TopicExamPoint getTopicExamPointById(String id) {
		TopicExamPoint topicExamPoint = null;
		String querySql = "SELECT * FROM topic_exam_point where topicId = ?";
		Cursor cursor = db.rawQuery(querySql, new String[] { id });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				topicExamPoint = getTopicExamPoint(cursor);
			}
			cursor.close();
		}
		return topicExamPoint;
	}

	/**
	 * The caller's SQL must return the topicId and examPointIds columns, because each row is read
	 * by those names. A query with no matches gives an empty list.
	 */
	public List<TopicExamPoint> getAllTopicExamPointBySelect(String sql,
			String[] selectArgs) {
		List<TopicExamPoint> list = new ArrayList<TopicExamPoint>();
		Cursor cursor = db.rawQuery(sql, selectArgs);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(getTopicExamPoint(cursor));
			}
			cursor.close();
		}
		return list;
	}

	private TopicExamPoint getTopicExamPoint(Cursor cursor) {
		TopicExamPoint topicExamPoint = new TopicExamPoint();
		topicExamPoint.setTopicId(cursor.getString(cursor
				.getColumnIndex("topicId")));
		topicExamPoint.setExamPointIds(cursor.getString(cursor
				.getColumnIndex("examPointIds")));
		return topicExamPoint;
	}

	/**
	 * The ids are placed into the SQL text inside parentheses, and no bind arguments are passed.
	 */
	public List<TopicExamPoint> getAllTopicExamPointByIds(String[] ids) {
		String sql = "select * from topic_exam_point where topicId in ("
				+ UplusUtils.arrayToString(ids) + ")";
		return getAllTopicExamPointBySelect(sql, null);
	}

	/**
	 * Returns every stored row, or an empty list when the table is empty.
	 */
	public List<TopicExamPoint> getAllTopicExamPoints() {
		List<TopicExamPoint> allTopicExamPoint = new ArrayList<TopicExamPoint>();
		String sql = "select * from topic_exam_point";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allTopicExamPoint.add(getTopicExamPoint(cursor));
			}
			cursor.close();
		}
		return allTopicExamPoint;
	}
}

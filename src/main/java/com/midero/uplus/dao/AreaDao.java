/*
 * Runs read-only queries over the area table of a database that is already open. It can look up
 * one area by id, the children of a parent id, every row, or a given set of ids. Each query maps
 * the same seven columns of every row onto an Area and closes its cursor before returning. The
 * list methods return an empty list rather than null, and the single lookup returns null when no
 * row matches.
 */
package com.midero.uplus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.Area;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaDao implements ColumnName.AreaColumn {

	/**
	 * Supplied and owned by the caller. This class neither opens nor closes it.
	 */
	private SQLiteDatabase db;

	public AreaDao(SQLiteDatabase db) {
		this.db = db;
	}

	public Area getAreaById(String areaId) {
		String sql = "SELECT * FROM area where areaId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { areaId });
		// Stays null when no row matches. If several rows match, each pass overwrites it and the
		// last row read is returned.
		Area area = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				area = new Area();
				// The id is bound to the query as a string, while areaId and parentId are read
				// back as ints.
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
				area.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				area.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				area.setAreaNum(cursor.getString(cursor.getColumnIndex("areaNum")));
				area.setAreaOrder(cursor.getInt(cursor.getColumnIndex("areaOrder")));
				area.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
				area.setAreaPostcode(cursor.getString(cursor.getColumnIndex("areaPostcode")));
			}
			cursor.close();
		}
		return area;
	}

	public List<Area> getAreaListByParentId(String parentId) {
		String sql = "SELECT * FROM area where parentId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { parentId });
		// Returned as an empty list when the parent has no child rows.
		List<Area> areaList = new ArrayList<Area>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
				area.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				area.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				area.setAreaNum(cursor.getString(cursor.getColumnIndex("areaNum")));
				area.setAreaOrder(cursor.getInt(cursor.getColumnIndex("areaOrder")));
				area.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
				area.setAreaPostcode(cursor.getString(cursor.getColumnIndex("areaPostcode")));
				areaList.add(area);
			}
			cursor.close();
		}
		return areaList;
	}

	/**
	 * 返回area表中所有数据
	 */
	public List<Area> getAllArea() {
		List<Area> areaList = new ArrayList<Area>();
		// Passing null for the columns and for every clause selects all columns of every row, with
		// no ordering applied.
		Cursor cursor = db.query("area", null, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
				area.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				area.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				area.setAreaNum(cursor.getString(cursor.getColumnIndex("areaNum")));
				area.setAreaOrder(cursor.getInt(cursor.getColumnIndex("areaOrder")));
				area.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
				area.setAreaPostcode(cursor.getString(cursor.getColumnIndex("areaPostcode")));
				areaList.add(area);
			}
			cursor.close();
		}
		return areaList;
	}
	
	/**
	 * 根据areaId获取area对象的集合
	 * @param id
	 * @return
	 */
	public List<Area> getAreaListById(String[] id) {
		// The IN list is built into the SQL text from arrayToString's output, which is why
		// rawQuery gets no selection arguments.
		String areaId = UplusUtils.arrayToString(id);
		String sql = "SELECT * FROM area where areaId in (" + areaId + ") ";
		Cursor cursor = db.rawQuery(sql, null);
		List<Area> areaList = new ArrayList<Area>();
		if (cursor != null) {
			// Rows come back in SQLite's order, not in the order of the id array, and ids with no
			// matching row are simply absent.
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("areaId")));
				area.setAreaLevel(cursor.getInt(cursor.getColumnIndex("areaLevel")));
				area.setAreaName(cursor.getString(cursor.getColumnIndex("areaName")));
				area.setAreaNum(cursor.getString(cursor.getColumnIndex("areaNum")));
				area.setAreaOrder(cursor.getInt(cursor.getColumnIndex("areaOrder")));
				area.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
				area.setAreaPostcode(cursor.getString(cursor.getColumnIndex("areaPostcode")));
				areaList.add(area);
			}
			cursor.close();
		}
		return areaList;
	}
}

/*
 * Creates and migrates the area database at schema version 4. onCreate builds only the empty
 * table. onUpgrade applies, in order, each data step whose version is above the old one, so a
 * version-1 database receives all three changes and a version-3 database receives only the last.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midero.uplus.model.Area;

public class AreaDbHelper extends SQLiteOpenHelper implements ColumnName.AreaColumn {
	public static final String DB_NAME = "area.db";

	/**
	 * Raising this number runs onUpgrade on existing databases. Each new step needs its own
	 * oldVersion check.
	 */
	public static final int DATABASE_VERSION = 4; 

	public AreaDbHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE area (areaId INTEGER PRIMARY KEY, areaLevel INTEGER, "
				+ "areaName TEXT, areaNum TEXT, areaOrder INTEGER, areaPostcode TEXT, "
				+ "parentId INTEGER);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These are separate ifs rather than else-ifs, so an upgrade that skips versions still
		// runs every missing step.
		if (oldVersion < 2) {// 从1升级到2，增加一个区域
			Area area = new Area(3227, 2, "塘沽区", "120107", 15, "300450", 20);
			saveAreaToDb(area, db);
		}

		if (oldVersion < 3) {
			Area area = new Area(3228, 2, "滨海新区", "120116", 16, "300450", 20);
			saveAreaToDb(area, db);
		}

		if (oldVersion < 4) {
			ContentValues values = new ContentValues();
			values.put("areaName", "襄阳市");
			// Renames the row with areaId 1743. update binds that id as a string argument.
			update("1743", values, db);
		}
		// 设置现在数据库的版本
		db.setVersion(newVersion);
	}

	/**
	 * area对象存入area表中
	 */
	public void saveAreaToDb(Area area, SQLiteDatabase db) {
		// Falls back to this helper's writable database only when db is null. onUpgrade passes the
		// database it is upgrading.
		if (db == null) {
			db = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put("areaId", area.getAreaId());
		values.put("areaLevel", area.getAreaLevel());
		values.put("areaName", area.getAreaName());
		values.put("areaNum", area.getAreaNum());
		values.put("areaPostcode", area.getAreaPostcode());
		values.put("areaOrder", area.getAreaOrder());
		values.put("parentId", area.getParentId());
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted,
		// for example when the areaId key already exists.
		db.insert("area", null, values);
	}

	public void update(final String areaId, ContentValues values, SQLiteDatabase db) {
		db.update("area", values, "areaId = ?", new String[] { areaId });
	}
}

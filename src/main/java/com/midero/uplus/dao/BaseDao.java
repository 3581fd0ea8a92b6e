/*
 * A process-wide single instance that holds a Context and a SQLiteOpenHelper, and lets subclasses
 * obtain writable or readable databases from that helper.
 */
package com.midero.uplus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 数据库操作类
 * 
 */
public class BaseDao {
	protected Context mContext;
	protected SQLiteOpenHelper mDBHelper;

	private BaseDao(Context context, SQLiteOpenHelper dbHelper) {
		mContext = context;
		mDBHelper = dbHelper;
	}

	protected SQLiteDatabase getWritableDatabase() {
		return mDBHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return mDBHelper.getReadableDatabase();
	}

	private static BaseDao instance;

	/**
	 * 获取BaseDao操作实体
	 * 
	 * @param context
	 * @param dbHelper
	 * @return
	 */
	public synchronized static BaseDao getInstance(Context context, SQLiteOpenHelper dbHelper) {
		// Only the first call's arguments are kept. Later calls return the same instance and
		// ignore the context and helper they pass.
		if (instance == null) {
			instance = new BaseDao(context, dbHelper);
		}
		return instance;
	}

}

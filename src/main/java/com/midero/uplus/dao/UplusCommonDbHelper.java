/*
 * Opens the shared "common.db" database with the commodity, commodity description,
 * chapter–exam-point relation, exam point, problem package and college tables. onCreate builds all
 * six tables only when the file is new. onUpgrade only logs the two version numbers, so a file
 * that already exists keeps its tables unchanged when DATABASE_VERSION rises. A schema change made
 * in the create methods therefore reaches only newly created files.
 */
package com.midero.uplus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midero.uplus.utils.LogUtil;

public class UplusCommonDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "common.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which changes no table, so it adds
	 * no column or table to an existing file.
	 */
	public static final int DATABASE_VERSION = 10;
  private static final String TAG = UplusCommonDbHelper.class.getSimpleName();

	public UplusCommonDbHelper(Context context) {
		super(context, DB_NAME , null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createCommidityTable(db);
		createCommidityDescriptionTable(db);
		createChapterExamPointRelationTable(db);
		createExamPointInfoTable(db);
		createProblemPackage(db);
		createCollegeTable(db);
	}

	/**
	 * 大学表，高中生选目标大学用
	 */
	private void createCollegeTable(SQLiteDatabase db) {
		// Queries must use the table name "collages" as written here; id is the INTEGER primary
		// key.
		db.execSQL("CREATE TABLE collages (id INTEGER PRIMARY KEY, name TEXT, comment TEXT, "
				+ "level TEXT, area_id INTEGER, area_name TEXT);");
	}

	private void createCommidityTable(SQLiteDatabase db) {

		// 商品表
		db.execSQL(
				"CREATE TABLE commidity (" +
						"comId TEXT PRIMARY KEY," +
						"name TEXT," +
						"resId TEXT," +
						"relationId TEXT," +
						"subject TEXT," +
						"subjectId INTEGER," +
						"gradeLevel TEXT," +
						"gradeId INTEGER," +
						"type INTEGER," +
						"fascicule TEXT," +
						"fasciculeId INTEGER," +
						"publisher TEXT," +
						"publisherId INTEGER," +
						"publisherOrder INTEGER," +
						"coverLocation TEXT," +
						"size LONG," +
						"count INTEGER," +
						"resourceLocation TEXT," +
						"area TEXT," +
						"year INTEGER," +
						"version TEXT," +
						"descriptionId TEXT," +
						"recommendation INTEGER," +
						"recommendationOrder INTEGER," +
						"releaseTime TEXT," +
						"price TEXT," +
						"status INTEGER" +
						");"
		);
	}

	/**
	 * 商品描述表
	 */
	private void createCommidityDescriptionTable(SQLiteDatabase db){
		db.execSQL(
				"CREATE TABLE commidity_description (" +
						"descriptionId TEXT PRIMARY KEY," +
						"description TEXT," +
						"childrenNodes TEXT" +
						");"
		);
	}

	/**
	 * 章节与考点的关系
	 */
	private void createChapterExamPointRelationTable(SQLiteDatabase db) {
		// The composite key allows one row for each package, chapter and exam point. Inserting the
		// same three values again violates the key.
		db.execSQL(
				"CREATE TABLE chapter_exampoint_relation (" +
						"packageId TEXT," +
						"chapterId TEXT," +
						"chapterName TEXT," +
						"sectionId TEXT," +
						"examPointId TEXT," +
						"pointOrder INTEGER, " +
						"PRIMARY KEY (packageId,chapterId,examPointId)" +
						");"
		);
	}

	/**
	 * 考点信息
	 */
	private void createExamPointInfoTable(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE exampoint_point_info (" +
						"examPointId TEXT PRIMARY KEY," +
						"examPoint TEXT," +
						"visible INTEGER DEFAULT 0," +
						"subjectId INTEGER DEFAULT 103," +
						"categoryId TEXT," +
						"categoryName TEXT" +
						");"
		);
	}

	/**
	 * 问题包表
	 */
	private void createProblemPackage(SQLiteDatabase db) {
		// 问题包列表
		db.execSQL("CREATE TABLE problem_package "
				+ "(id TEXT PRIMARY KEY ,"
				+ "name TEXT,"
				+ "publisher TEXT, "
				+ "packageVersion TEXT, "
				+ "grade TEXT, "
				+ "gradeId INTEGER, "
				+ "subject TEXT, "
				+ "categoryType INTEGER, "
				+ "fascicule TEXT, "
				+ "fasciculeId INTEGER,"
				+ "cover TEXT,"
				+ "needUpdate INTEGER,"
				+ "isDelete INTEGER DEFAULT 0,"
                + "phase_id INTEGER DEFAULT 141,subjectId INTEGER DEFAULT 103);");
	}

	/**
	 * Only logs the versions, so existing data survives a version change, but any table or column
	 * added to the create methods will be missing from files created earlier.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    LogUtil.i(TAG, "onUpgrade" + " oldVersion = " + oldVersion + ",newVersion = " + newVersion);
	}
}

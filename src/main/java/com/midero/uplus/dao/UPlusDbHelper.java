/*
 * Builds and migrates one SQLite database whose file name the caller chooses, holding the problem
 * package, problem set, problem, account, download, resource, cache, favorite, English word and
 * activity tables. A fresh file gets the newest schema in one pass through createAllTable. An
 * older file instead goes through onUpgrade, which runs each numbered step whose threshold is
 * above oldVersion, in ascending order. Some steps also set flags in PreferStore or rewrite
 * resource rows through ResDownloadInfoDao. The create path and the upgrade chain must end at the
 * same schema, because a database reaches version 12 by either one.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.utils.UplusUtils;

import java.util.List;

public class UPlusDbHelper extends SQLiteOpenHelper {

	public String dbName;
	/**
	 * Raising this number needs a matching "oldVersion < N" branch at the end of onUpgrade and the
	 * same change in createAllTable, or fresh and upgraded databases will differ.
	 */
	private static int DATABASE_VERSION = 12;
	/**
	 * Kept only for upgrade work that needs a Context: building PreferStore and loading the
	 * commodity list in updateResource.
	 */
	private Context mContext;

	public UPlusDbHelper(Context context, String dbName) {
		super(context, dbName, null, UPlusDbHelper.DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Runs only when the file has no schema yet, so none of the onUpgrade steps run for it and
	 * every table must already be in its final form here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTable(db);
	}

	/**
	 * Each CREATE here already holds every column that the upgrade steps add through ALTER TABLE,
	 * such as openId, phase_id and subjectId, so the tables match an upgraded database.
	 */
	private void createAllTable(SQLiteDatabase db) {

		// 问题包列表
		db.execSQL("CREATE TABLE problem_package "
				+ "(id TEXT PRIMARY KEY ," + "name TEXT," + "publisher TEXT, "
				+ "packageVersion TEXT, " + "grade TEXT, " + "gradeId INTEGER, "
				+ "subject TEXT, " + "categoryType INTEGER, " + "fascicule TEXT, "
				+ "fasciculeId INTEGER, " + "cover TEXT, "
				+ "needUpdate INTEGER, " + "isDelete INTEGER DEFAULT 0,"
                + "phase_id INTEGER DEFAULT 141,subjectId INTEGER DEFAULT 103);");

		// 习题集表
		db.execSQL("CREATE TABLE problem_set "
				+ "(id TEXT PRIMARY KEY ," + "name TEXT,"  + "version TEXT, "
				+ "orderNum INTEGER, " + "recommendation INTEGER, "
				+ "preset INTEGER, " + "spendTime INTEGER, "
				+ "limitTime INTEGER, " + "score INTEGER, " + "fullMark INTEGER, "
				+ "state INTEGER, " + "lastAnswerIndex INTEGER, "
				+ "categoryType INTEGER, " + "commitNum INTEGER, "
				+ "commitTime INTEGER, " + "parentId TEXT, " + "packageId TEXT, "
				+ "problemIds TEXT, " + "latestVisitedFlag INTEGER, " + "area TEXT, "
				+ "year TEXT, " + "needUpdate INTEGER,"
                + "cover TEXT, " + "degree INTEGER DEFAULT 10, " + "phase_id INTEGER DEFAULT 141,subject_id INTEGER DEFAULT 103);");

		// 问题表
		this.createProblemTable(db);

		// 知识点相关表
		db.execSQL("CREATE TABLE id_relation "
				+ "(id TEXT, " + "name TEXT, " + "idType TEXT, " + "problemSetId TEXT, "
				+ "PRIMARY KEY (id, problemSetId));");

		// 用户帐号
		db.execSQL("CREATE TABLE user_account "
				+ "(accountId TEXT PRIMARY KEY ,"	+ "account TEXT,"
				+ "accountType INTEGER, " + "pwd TEXT, "
				+ "userName TEXT, "+ "sex INTEGER default -1, "
				+ "gradeId INTEGER, "+ "grade TEXT, "
				+ "schoolId INTEGER, "+ "schoolName TEXT, "
				+ "volunteerOneId INTEGER, "+ "volunteerOneName TEXT, "
				+ "volunteerTwoId INTEGER, "+ "volunteerTwoName TEXT, "
				+ "qq TEXT, "+ "phoneNum TEXT, "
				+ "eMail TEXT, "+ "provinceName TEXT, "
				+ "provinceId TEXT, "+ "cityName TEXT, "
				+ "cityId TEXT, "+ "createTime TEXT,"
				+ "accountState INTEGER,"+ "openId TEXT,"
				+ "phase_id INTEGER DEFAULT 141,"
                + "seniorSchoolId INTEGER,"
                + "seniorSchoolName TEXT,"
                + "seniorProvinceId INTEGER,"+ "seniorProvinceName TEXT,"
                + "seniorCityId INTEGER ,"+ "seniorCityName TEXT,"
                + "seniorVolunteerOneId INTEGER,"+ "seniorVolunteerOneName TEXT,"
                + "seniorVolunteerTwoId INTEGER,"+ "seniorVolunteerTwoName TEXT,"
                + "seniorGradeId INTEGER,"+ "seniorGradeName TEXT"+ ");");

		// 下载资源存储表
		db.execSQL("CREATE TABLE download (" + "id TEXT PRIMARY KEY, "
				+ "download_url TEXT, " + "parent_path TEXT, " + "file_name TEXT, "
				+ "download_size INTEGER, " + "file_sieze INTEGER, "
				+ "state INTEGER);");

		// 公共资源
		createResourceTable(db);

		// 缓存信息表
		createCatchInfpTable(db);

		// 知识树节点掌握状态表
		createKnowledgeStatusTable(db);

		// 收藏表
		createProblemFavoriteTable(db);

		// These tables come from later upgrade steps: resource_modified_time and the English word
		// tables from onUpgrade10, operation_action from onUpgrade12.
		createResourceModifiedTimeTable(db);

		createEnglishWordTable(db);

		createEnglishWordFavorTable(db);

		createEnglishWordErrorTable(db);

		createOperationActivityTable(db);
	}

	/**
	 * Needed only by version-1 databases; later schemas already contain openId.
	 */
	private void addColumnOpenId(SQLiteDatabase db) {
		// 用户帐号
		db.execSQL("ALTER TABLE user_account ADD COLUMN openId TEXT");
	}

	private void addNeedUpdateColumnOfResource(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE resource ADD COLUMN needUpdate INTEGER");
	}

	/**
	 * Adds the area, year and needUpdate columns to problem, problem_set and problem_package for
	 * databases at version 3 or lower. onUpgrade6 depends on problem having these 18 columns when
	 * it rebuilds that table.
	 */
	private void addColumnsOfTable(SQLiteDatabase db){
		db.execSQL("ALTER TABLE problem ADD COLUMN examPointIds TEXT");
		db.execSQL("ALTER TABLE problem ADD COLUMN area TEXT");
		db.execSQL("ALTER TABLE problem ADD COLUMN year TEXT");
		db.execSQL("ALTER TABLE problem ADD COLUMN needUpdate INTEGER");

		db.execSQL("ALTER TABLE problem_set ADD COLUMN area TEXT");
		db.execSQL("ALTER TABLE problem_set ADD COLUMN year TEXT");
		db.execSQL("ALTER TABLE problem_set ADD COLUMN needUpdate INTEGER");
		db.execSQL("ALTER TABLE problem_set ADD COLUMN cover TEXT");

		db.execSQL("ALTER TABLE problem_package ADD COLUMN cover TEXT");
		db.execSQL("ALTER TABLE problem_package ADD COLUMN needUpdate INTEGER");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Steps do not return early, so a version-1 file passes through every later branch in turn,
    // e.g. 1 to 2, then 3, 4, up to 12.
    if(oldVersion == 1){
      addColumnOpenId(db);
    }
    // Creates the resource table with needUpdate already included, which is why the version-5 step
    // skips its ALTER for these databases.
    if (oldVersion <= 2) {
      // 公共资源
      createResourceTable(db);
    }

    if (oldVersion <= 3) {
      addColumnsOfTable(db);
    }

    // One PreferStore is created here and shared by the version-4 step and onUpgrade6, which both
    // set flags and record a data update version.
    PreferStore ps = new PreferStore(mContext);
    if(oldVersion < 4){
      ps.setNeesUpdateDataFlag(true);
      ps.addDataUpdateVersion("1");
    }

		if (oldVersion < 5) {
			// The ALTER runs only when the resource table existed before this upgrade. For
			// oldVersion 2 the table was just created with needUpdate, and adding that column
			// again would make SQLite throw a duplicate column error. For oldVersion 3 or 4 the
			// ALTER runs.
			if (oldVersion > 2) {
				this.addNeedUpdateColumnOfResource(db);
			}
			this.updateResource(db);
		}

		if(oldVersion < 6) {
			onUpgrade6(db, ps);
		}

		if(oldVersion < 7) {
			onUpgrade7(db);
		}

		// knwoledge_status did not exist before version 8, so it is created here with the same
		// spelling that createAllTable uses.
		if(oldVersion < 8) {
			createKnowledgeStatusTable(db);
		}

		if(oldVersion < 9) {
			onUpgrade9(db);
		}

		if(oldVersion < 10) {
			onUpgrade10(db);
		}

		if(oldVersion < 11) {
			onUpgrade11(db);
		}

		if (oldVersion < 12) {
			onUpgrade12(db);
		}
		db.setVersion(newVersion);
	}

	/**
	 * Sets needUpdate to 1 on each downloaded resource whose id is in the commodity list from
	 * UplusUtils and whose status equals Constant.DOWNLOAD_SUCCESS. The DAO works on the database
	 * that is being upgraded. It returns without writing anything if either list is null or empty.
	 */
	private void updateResource(SQLiteDatabase db) {
		ResDownloadInfoDao resDao = new ResDownloadInfoDao(db);
		List<ResDownloadInfo> resList = resDao.getAllResources();
		if(resList == null || resList.size() < 1){
			//没有已经下载的资源
			return;
		}
		List<String> commiddityIdList = UplusUtils.loadNeedUpdateCommidityList(this.mContext);

		if(commiddityIdList == null || commiddityIdList.size() < 1){
			//没有需要做更新的商品列表
			return;
		}

		for(ResDownloadInfo resInfo : resList){
			String id = resInfo.getId();
			if(commiddityIdList.contains(id)){
				//需要做更新

				if(resInfo.getStatus() == Constant.DOWNLOAD_SUCCESS){
					ContentValues cv = new ContentValues();
					cv.put("needUpdate", 1);
					resDao.updateResource(id, cv);
				}

			}
		}
	}

    private void createResourceTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE resource (" + "id TEXT PRIMARY KEY, "
				+ "resource_name TEXT, " + "description TEXT, " + "resource_url TEXT, "
				+ "child_resource_ids TEXT, " + "file_dir TEXT, " + "file_name TEXT, "
				+ "price FLOAT, " + "resource_size LONG, " + "resource_type INTEGER, "
				+ "status INTEGER, " + "new_or_old INTEGER, "
				+ "needUpdate INTEGER);");
	}

	/**
	 * Rebuilds problem with a composite key, creates cache_info, adds isDelete and degree, and
	 * cleans up category 922 sets and resource rows. The statements depend on each other in
	 * sequence: the cleanup of resource rows reads problem_package and problem_set after the
	 * earlier deletes have run.
	 */
	private void onUpgrade6(SQLiteDatabase db, PreferStore ps) {
		ps.setForceUpdateDataFlag(true);
		ps.addDataUpdateVersion("2");
		// 缓存信息表
		createCatchInfpTable(db);

		// 更新问题表主键
		alertProblemPrimaryKey(db);

		db.execSQL("ALTER TABLE problem_package ADD isDelete integer default 0;");

		// 删除类型为922且未完成作答的问题集
		db.execSQL("DELETE FROM problem_set where (categoryType=922 and state != 3 and state != 4);");
		db.execSQL("ALTER TABLE problem_set ADD degree integer;");
		db.execSQL("UPDATE problem_set SET latestVisitedFlag=1 where id in (SELECT id FROM (SELECT id, parentId FROM problem_set WHERE categoryType=922 ORDER BY score) GROUP BY parentId)");
		//对于所有类型为922的整卷，更新其父ID、等级、latest_visited_flag为正常值
		db.execSQL("UPDATE problem_set SET parentId=substr(parentId, 1, length(parentId) -3), degree = 10, latestVisitedFlag = 0 WHERE categoryType=922;");

		// 删除类型为922的问题包对应的资源
		db.execSQL("delete from resource where id in (select b.id from resource b, problem_package a where substr(file_name,0, length(file_name)-3) = a.id and a.categoryType = 922)");

		// 删除数据库有资源信息，但无题目信息和习题集
		db.execSQL("delete from resource where  substr(file_name,0, length(file_name)-3) not in (select id from problem_package) and substr(file_name,0, length(file_name)-3) not in (select id from problem_set)");

		// 删除重复的数据库记录
		db.execSQL("delete from resource where id not in (select max(id) from resource group by file_name)");
	}

	/**
	 * Copies the rows to problem2, drops problem, creates it again with the primary key (id,
	 * packageId, uniqueId) and copies the rows back. The "select *" insert needs the copy to have
	 * the same column count and order as createOldProblemTable.
	 */
	private void alertProblemPrimaryKey(SQLiteDatabase db) {
		db.execSQL("create table problem2 as select * from problem");
		db.execSQL("drop table problem");
		this.createOldProblemTable(db);
		db.execSQL("insert into problem select * from problem2");
		db.execSQL("drop table problem2");
	}
	/**
	 * Holds the 18-column layout from before version 9. phase_id, update_time and summary are
	 * added later by onUpgrade9 and onUpgrade11.
	 */
	private void createOldProblemTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE problem ("
				+ "id TEXT,"
				+ "name TEXT,"
				+ "packageId TEXT, "
				+ "uniqueId TEXT, "
				+ "repeatCount INTEGER, "
				+ "failedCount INTEGER, "
				+ "state INTEGER, "
				+ "points INTEGER, "
				+ "problemType TEXT, "
				+ "categoryKey TEXT, "
				+ "answerContent TEXT, "
				+ "answerSate INTEGER DEFAULT -1, "
				+ "orderNum INTEGER, "
				+ "latestWrongAnswer TEXT,"
				+ "examPointIds TEXT,"
				+ "area TEXT,"
				+ "year TEXT,"
				+ "needUpdate INTEGER, "
				+ "PRIMARY KEY (id, packageId,uniqueId));");
	}

	/**
	 * The update_time default is System.currentTimeMillis() read at the moment the SQL string is
	 * built, so it is a fixed number stored in the schema, not the time each row is inserted.
	 */
	private void createProblemTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE problem ("
				+ "id TEXT,"
				+ "name TEXT,"
				+ "packageId TEXT, "
				+ "uniqueId TEXT, "
				+ "repeatCount INTEGER, "
				+ "failedCount INTEGER, "
				+ "state INTEGER, "
				+ "points INTEGER, "
				+ "problemType TEXT, "
				+ "categoryKey TEXT, "
				+ "answerContent TEXT, "
				+ "answerSate INTEGER DEFAULT -1, "
				+ "orderNum INTEGER, "
				+ "latestWrongAnswer TEXT,"
				+ "examPointIds TEXT,"
				+ "area TEXT,"
				+ "year TEXT,"
				+ "needUpdate INTEGER, "
				+ "phase_id INTEGER DEFAULT 141,"
				+ "update_time LONG DEFAULT " +System.currentTimeMillis() + ", "
				+ "summary TEXT, "
				+ "PRIMARY KEY (id, packageId,uniqueId));");
	}


	/**
	 * 缓存信息表
	 */
	private void createCatchInfpTable(SQLiteDatabase db) {
		// 缓存信息表
		db.execSQL("CREATE TABLE cache_info (" + "id TEXT, "
				+ "description TEXT, " + "progress INTEGER, "
				+ "state INTEGER DEFAULT 0,"
				+ "difficulty_type INTEGER DEFAULT 0, "
				+ "PRIMARY KEY (id, difficulty_type));");
	}

	private void createKnowledgeStatusTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE knwoledge_status ("
				+ "id TEXT PRIMARY KEY, "
				+ "status INTEGER DEFAULT 0);");
	}

	private void createProblemFavoriteTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE problem_favorite ("
				+ "_id TEXT,"
				+ "package_id TEXT,"
				+ "problem_set_id TEXT, "
				+ "create_time INTEGER, "
				+ "PRIMARY KEY (_id, package_id,problem_set_id));");
	}

	private void createResourceModifiedTimeTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE resource_modified_time ("
				+ "url_md5 TEXT PRIMARY KEY,"
				+ "last_modified_time LONG);");
	}

	private void createEnglishWordTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE english_word ("
				+ "word TEXT PRIMARY KEY,"
				+ "phonetic TEXT,"
				+ "meaning TEXT,"
				+ "mark TEXT);");
	}

	private void createEnglishWordErrorTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE english_word_exercise_record ("
				+ "word TEXT,"
				+ "update_time INTEGER DEFAULT 0,"
				+ "phase_id INTEGER DEFAULT 141,"
				+ "error_count INTEGER DEFAULT 0,"
				+ "right_count INTEGER DEFAULT 0,"
				+ "PRIMARY KEY (word, phase_id));");
	}

	private void createEnglishWordFavorTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE english_word_favor ("
				+ "word TEXT,"
				+ "update_time INTEGER DEFAULT 0,"
				+ "phase_id INTEGER DEFAULT 141,"
				+ "PRIMARY KEY (word, phase_id));");
	}

	private void createOperationActivityTable(SQLiteDatabase db){
		db.execSQL("CREATE TABLE operation_action ("
				+ "activity_id TEXT,"
				+ "phase_id INTEGER DEFAULT 141,"
				+ "favor_time INTEGER DEFAULT 0,"
				+ "activity_name TEXT,"
				+ "activity_type INTEGER,"
				+ "template_type INTEGER,"
				+ "client_banner TEXT,"
				+ "link_address TEXT,"
				+ "share_pic TEXT,"
				+ "share_word TEXT,"
				+ "PRIMARY KEY (activity_id, phase_id));");
	}

  /**
   * Deletes resource rows that match a package by file name and rows whose status is neither 1 nor
   * 9. It then removes "v1.0.0/" through "v1.0.5/" from resource_url, e.g. "res/v1.0.3/a.zip"
   * becomes "res/a.zip".
   */
  private void onUpgrade7(SQLiteDatabase db) {
    db.execSQL("delete from resource where id in (select b.id from resource b, problem_package a where substr(file_name,0, length(file_name)-3) = a.id)");
    db.execSQL("delete from resource where status != 1 and status != 9");
    for (int i = 0; i <= 5; i++) {
      String version = "v1.0." + i;
      String updateSql = "update resource set resource_url = replace(resource_url, \"" + version + "/\", \"\")";
      db.execSQL(updateSql);
    }
  }

	/**
	 * These ALTERs are needed even on databases rebuilt by onUpgrade6, because
	 * createOldProblemTable has no phase_id. The default of 141 matches the one in createAllTable.
	 */
	private void onUpgrade9(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE problem_package ADD phase_id integer default 141;");
		db.execSQL("ALTER TABLE problem ADD phase_id integer default 141;");
		db.execSQL("ALTER TABLE problem_set ADD phase_id integer default 141;");
		db.execSQL("ALTER TABLE user_account ADD phase_id integer default 141;");

		db.execSQL("ALTER TABLE user_account ADD seniorGradeId integer;");
		db.execSQL("ALTER TABLE user_account ADD seniorGradeName integer;");
		db.execSQL("ALTER TABLE user_account ADD seniorSchoolId integer;");
		db.execSQL("ALTER TABLE user_account ADD seniorSchoolName TEXT;");
		db.execSQL("ALTER TABLE user_account ADD seniorVolunteerOneName TEXT;");
		db.execSQL("ALTER TABLE user_account ADD seniorVolunteerTwoName TEXT;");

		db.execSQL("ALTER TABLE user_account ADD seniorVolunteerOneId INTEGER;");
		db.execSQL("ALTER TABLE user_account ADD seniorVolunteerTwoId INTEGER;");
		db.execSQL("ALTER TABLE user_account ADD seniorProvinceId INTEGER;");
		db.execSQL("ALTER TABLE user_account ADD seniorProvinceName TEXT;");
		db.execSQL("ALTER TABLE user_account ADD seniorCityId INTEGER;");
		db.execSQL("ALTER TABLE user_account ADD seniorCityName TEXT;");

		createProblemFavoriteTable(db);
	}

	/**
	 * The subject column is named subjectId in problem_package and subject_id in problem_set, the
	 * same as in createAllTable, so queries must use the name that belongs to each table.
	 */
	private void onUpgrade10(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE problem_package ADD subjectId INTEGER DEFAULT 103;");
		db.execSQL("ALTER TABLE problem_set ADD subject_id INTEGER DEFAULT 103;");
		createResourceModifiedTimeTable(db);
		createEnglishWordTable(db);
		createEnglishWordFavorTable(db);
		createEnglishWordErrorTable(db);
	}

	private void onUpgrade11(SQLiteDatabase db) {
		// As in createProblemTable, the default is the time at upgrade, stored as a constant, so
		// every existing row gets that same value.
		db.execSQL("ALTER TABLE problem ADD update_time LONG DEFAULT " +System.currentTimeMillis() + ";");
		db.execSQL("ALTER TABLE problem ADD summary TEXT;");
	}

	private void onUpgrade12(SQLiteDatabase db) {
		createOperationActivityTable(db);
	}

}

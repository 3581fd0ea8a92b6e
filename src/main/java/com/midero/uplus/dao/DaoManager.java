/*
 * Keeps one application-wide instance that owns three lazily opened SQLite databases: a per-user
 * database named from the current user id, a common database and an area database. init must
 * receive a Context before any database or DAO is requested, because every helper is built from
 * it. Each DAO getter returns a new DAO wrapping the cached connection, so DAOs share state only
 * through the database. Transactions run in the order start, commit, end, and each close method
 * clears its field so the next request reopens the file.
 */
package com.midero.uplus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DaoManager {
	/**
	 * Set by init and read by every database helper and by PreferStore.
	 */
	private Context context;
	/**
	 * Cached connections: null until first requested and again after the matching close.
	 */
	private SQLiteDatabase userDB;
	private SQLiteDatabase commonDB;
	private SQLiteDatabase areaDB;
	private static final String DB_PREFIX = "db_";
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static DaoManager daoManager = new DaoManager();

	public synchronized static DaoManager getInstance() {
		return daoManager;
	}

	public void init(Context context) {
		this.context = context;
	}

	public String getUserDBName() {
		// Prefixes the current user id with db_, so user id 42 maps to db_42.
		return DB_PREFIX + new PreferStore(context).getCurrentUserId();
	}

	public synchronized SQLiteDatabase getUserDB() {
		// Cached after the first open, so a change of current user has no effect until closeUserDB
		// clears the field and the next call opens the new user's file.
		if (userDB == null) {
			userDB = new UPlusDbHelper(context, getUserDBName())
					.getWritableDatabase();
		}
		return userDB;
	}

	private synchronized SQLiteDatabase getCommonDB() {
		if (commonDB == null) {
			commonDB = new UplusCommonDbHelper(context).getWritableDatabase();
		}
		return commonDB;
	}

	private synchronized SQLiteDatabase getAreaDb() {
		if (areaDB == null) {
			areaDB = new AreaDbHelper(context).getWritableDatabase();
		}
		return areaDB;
	}

	/**
	 * Clears the field only when the connection was open; the next getUserDB then reopens it,
	 * possibly under a different user name.
	 */
	public void closeUserDB() {
		if (userDB != null && userDB.isOpen()) {
			userDB.close();
			userDB = null;
		}
	}

	public void closeCommonDB() {
		if (commonDB != null && commonDB.isOpen()) {
			commonDB.close();
			commonDB = null;
		}
	}

	public void closeAreaDb() {
		if (areaDB != null && areaDB.isOpen()) {
			areaDB.close();
			areaDB = null;
		}
	}

	/**
	 * The area DAO runs on its own database, separate from the user and common ones.
	 */
	public AreaDao getAreaDao() {
		return new AreaDao(getAreaDb());
	}


	/*
	 * ================================userDB================================================
	 */

	public PackageDao getPackageDao() {
		return new PackageDao(getUserDB());
	}

	public ProblemSetDao getProblemSetDao() {
		return new ProblemSetDao(getUserDB());
	}

	public ProblemDao getProblemDao() {
		return new ProblemDao(getUserDB());
	}

	public IDRelationDao getIDRelationDao() {
		return new IDRelationDao(getUserDB());
	}

	public ResourceModifiedTimeDao getResourceModifiedTimeDao() {
		return new ResourceModifiedTimeDao(getUserDB());
	}
	
	/*
	 * ================================commonDB================================================
	 */
	public PackageDao getCommonPackageDao() {
		return new PackageDao(getCommonDB());
	}
	
	/*
	 * ================================userDB================================================
	 */
	public UserInfoDao getUserDao() {
		return new UserInfoDao(getUserDB());
	}

	public ResDownloadInfoDao getResDownloadInfoDao() {

		return new ResDownloadInfoDao(getUserDB());
	}

	public CacheInfoDao getCacheInfoDao() {
		return new CacheInfoDao(getUserDB());
	}

	public KnowledgeStatusDao getKnowledgeStatusDao() {
		return new KnowledgeStatusDao(getUserDB());
	}

	// 事务支持
	public void startUserTransaction() {
		// Begins a transaction on the user database; follow with commitUser on success and
		// endUserTransaction in every case.
		getUserDB().beginTransaction();
	}

	public void commitUser() {
		// Only marks the transaction successful; nothing is committed until endUserTransaction
		// runs, and ending without this mark rolls the work back.
		getUserDB().setTransactionSuccessful();
	}

	public void endUserTransaction() {
		getUserDB().endTransaction();
	}

	/*
	 * ================================commonDB================================================
	 */
	public ChapterExamPointDao getChapterExamPointDao() {
		return new ChapterExamPointDao(getCommonDB());
	}

	public ExamPointInfoDao getExamPointInfoDao() {
		return new ExamPointInfoDao(getCommonDB());
	}

	/**
	 * Each call yields a new CommidityDao; CommidityDao's paged query relies on this to reach the
	 * common database.
	 */
	public CommidityDao getCommidityDao() {
		return new CommidityDao(getCommonDB());
	}

	public ComDescriptionDao getComDescriptionDao() {
		return new ComDescriptionDao(getCommonDB());
	}

	public TopicExamPointDao getTopicExamPointDao() {
		return new TopicExamPointDao(getCommonDB());
	}

	public CollegeDao getCollegeDao() {
		return new CollegeDao(getCommonDB());
	}

	// 事务支持
	public void startCommonTransaction() {
		// Same begin, mark, end sequence as the user transaction, applied to the common database
		// that CommidityDao and the exam point DAOs use.
		getCommonDB().beginTransaction();
	}

	public void commitCommon() {
		getCommonDB().setTransactionSuccessful();
	}

	public void endCommonTransaction() {
		getCommonDB().endTransaction();
	}
	
	/**
	 * Unlike the common-database getters just above, this one uses the user database.
	 */
	public EnglishWordDao getEnglishWordDao() {
	    return new EnglishWordDao(getUserDB());
	}
	
	public OperationActionDao getOperationActionDao() {
        return new OperationActionDao(getUserDB());
    }
	
}

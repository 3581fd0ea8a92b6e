/*
 * Reads and writes study-material packages in the problem_package table and answers lookup queries
 * over it, some joined with the problem, problem_set and problem_favorite tables. Packages are
 * written from ProblemPackage objects through getContentValuea and read back through the static
 * cursorToPackage, which getPckListBySql and most list queries share. Deletion is soft by default:
 * it sets the isDelete flag to 1, and queries that take containIsDeleted drop those rows when it
 * is false. The database handle stays open for the caller.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.PackageClassficationItem;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UPlusNode;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageDao implements ColumnName.ProblemPackageColumn {
	private final String TAG = getClass().getSimpleName();

	private SQLiteDatabase db;

	public PackageDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Check-then-insert: if the id already exists, the stored row is left untouched, so changed
	 * fields must go through update instead.
	 */
	public void insert(ProblemPackage pck) {
		if (!isPackageExist(pck.getId()))
			db.insert("problem_package", null, getContentValuea(pck));
	}

	/**
	 * Maps every stored field except needUpdate; isDelete is written as 1 or 0 because SQLite has
	 * no boolean type.
	 */
	private ContentValues getContentValuea(ProblemPackage pck) {
		ContentValues cv = new ContentValues();
		cv.put("id", pck.getId());
		cv.put("name", pck.getName());
		cv.put("publisher", pck.getPublisher());
		cv.put("packageVersion", pck.getPackageVersion());
		cv.put("subject", pck.getSubject());
		cv.put("grade", pck.getGrade());
		cv.put("gradeId", pck.getGradeId());
		cv.put("categoryType", pck.getCategoryType());
		cv.put("fascicule", pck.getFascicule());
		cv.put("fasciculeId", pck.getFasciculeId());
		cv.put("cover", pck.getCover());
		cv.put("isDelete", pck.isDelete() ? 1 : 0);
		cv.put("phase_id", pck.getStudyPhase());
		cv.put("subjectId", pck.getSubjectId());
		return cv;
	}

	/**
	 * With forceDel false the row stays and only isDelete becomes 1, so getAllPackage, getPackage
	 * and other lookups without an isDelete filter still return it.
	 */
	public void delete(String pckId, boolean forceDel) {
		if (forceDel)
			db.delete("problem_package", "id = ?",
					new String[] { pckId });
		else
			db.execSQL(
					"update problem_package set isDelete = 1 where id = ?;",
					new String[] { pckId });
	}

	/**
	 * Only the columns present in cv change; the rest of the row keeps its values.
	 */
	public void update(String pckId, ContentValues cv) {
		db.update("problem_package", cv, "id = ?",
				new String[] { pckId });
	}

	public void update(ProblemPackage pck) {
		ContentValues cv = getContentValuea(pck);
		cv.remove(pck.getId());

		update(pck.getId(), cv);
	}

	/**
	 * Fetches just the id column and returns true when at least one row matches.
	 */
	public boolean isPackageExist(String pckId) {
		String sql = "SELECT id FROM problem_package where id = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { pckId });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Returns one item per distinct combination of subject, grade, fascicule and publisher among
	 * the given category types. Packages that differ only in other columns collapse into one item,
	 * and soft-deleted rows are included.
	 */
	public List<PackageClassficationItem> getPackageClassfication(
			Integer[] categoryType) {
		List<PackageClassficationItem> result = new ArrayList<PackageClassficationItem>();
		// The category values are joined straight into the IN list, so {1, 2} becomes
		// "categoryType in (1,2)".
		String sql = "select distinct subject,grade,gradeId,fascicule,fasciculeId,publisher"
				+ " from problem_package where categoryType in ("
				+ TextUtils.join(",", categoryType) + ")";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PackageClassficationItem item = new PackageClassficationItem();
				item.subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				item.grade = cursor.getString(cursor
						.getColumnIndex("grade"));
				item.gradeId = cursor.getInt(cursor
						.getColumnIndex("gradeId"));
				item.publisher = cursor.getString(cursor
						.getColumnIndex("publisher"));
				item.fascicule = cursor.getString(cursor
						.getColumnIndex("fascicule"));
				item.fasciculeId = cursor.getInt(cursor
						.getColumnIndex("fasciculeId"));
				result.add(item);
			}

			cursor.close();
		}

		return result;
	}
	
	public String getPackageIdByInfo(String subject, int gradeId, String publisher, int fasciculeId) {
		String sql = "select distinct id from problem_package where subject = ? and gradeId = ? and "
				+ "publisher = ? and fasciculeId = ? ";
		Cursor cursor = db.rawQuery(sql, new String[]{subject, "" + gradeId, publisher, "" + fasciculeId});
		// Returns an empty string, not null, when nothing matches, and only the first id when
		// several rows match.
		String packageId = "";
		if (cursor != null) {
			if (cursor.moveToNext()) {
				packageId = cursor.getString(0);
			}
			cursor.close();
		}
		return packageId;
	}
	
	public String getPackageIdByName(String publisher, String name) {
		String sql = "select id from problem_package where publisher = ? and name = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{publisher, name});
		// Unlike getPackageIdByInfo, a miss here yields null.
		String packageId = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				packageId = cursor.getString(0);
			}
			cursor.close();
		}
		return packageId;
	}

	public List<String> getPackageIds(String subject, Integer[] gradeId,
			String publisher, int categoryType, Integer[] fasciculeId,
			boolean containIsDeleted) {
		List<String> ids = new ArrayList<String>();
		String sql = "select distinct id from problem_package where ";
		if (!containIsDeleted)
			sql += "isDelete = 0 and ";
		// For gradeId {1,2}, fasciculeId {3} and containIsDeleted false, the text becomes "...
		// where isDelete = 0 and subject = ? and gradeId in (1,2) and publisher = ? and
		// fasciculeId in (3)".
		sql += "subject = ? and gradeId in ("
				+ TextUtils.join(",", gradeId)
				+ ") and publisher = ?"
				+ (" and fasciculeId in ("
						+ TextUtils.join(",", fasciculeId) + ")");
		// Bind arguments must follow placeholder order: subject, then publisher, then categoryType
		// when its clause is appended after them.
		List<String> selectArgs = new ArrayList<String>();
		selectArgs.add(subject);
		selectArgs.add(publisher);

		// ANY_TYPE_PACKAGE skips the category filter entirely.
		if (categoryType != PackageCategoryType.ANY_TYPE_PACKAGE) {
			sql += " and categoryType =?";
			selectArgs.add("" + categoryType);
		}

		String[] args = selectArgs.toArray(new String[selectArgs.size()]);

		// The order clause has to come last, after any category condition.
		sql += " order by fasciculeId";
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return ids;
	}

	public List<String> getPackageIdsByCategoryType(Integer[] categoryType,
			boolean containIsDeleted) {
		List<String> packageIds = new ArrayList<String>();
		// Selects every column, but only id is read from each row.
		String sql = "select * from problem_package where ";
		if (!containIsDeleted)
			sql += "isDelete = 0 and ";
		sql += ("categoryType in (" + TextUtils.join(",",
				categoryType) + ")");
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor != null && cursor.moveToNext()) {
			packageIds.add(cursor.getString(cursor.getColumnIndex("id")));
		}
		if (cursor != null)
			cursor.close();

		return packageIds;
	}

	public List<UPlusNode> getPackageById(String... packageIds) {
		List<UPlusNode> packages = new ArrayList<UPlusNode>();
		// The IN list is built by UplusUtils.arrayToString, so its output must be valid SQL list
		// text.
		String sql = "select * from problem_package where id in ("
				+ UplusUtils.arrayToString(packageIds) + ")";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				ProblemPackage pcg = cursorToPackage(c);
				packages.add(pcg);
			}
			c.close();
		}
		return packages;
	}

	public ProblemPackage getPackage(String packageId) {
		ProblemPackage pcg = null;
		String sql = "select * from problem_package where id = ?";
		Cursor c = db.rawQuery(sql, new String[] { packageId });
		if (c != null) {
			// If several rows share the id the last one wins; the result is null when none match.
			while (c.moveToNext()) {
				pcg = cursorToPackage(c);
			}
			c.close();
		}
		return pcg;
	}

	public List<UPlusNode> getPkgListByCategoryType(Integer[] categoryType,
			int studyPhaseType, int subjectId, boolean containIsDeleted) {
		// Phase and subject are written into the text as numbers. The optional isDelete condition
		// sits between them and the category list, and results are ordered by category, then
		// grade, then fascicule.
		String sql = "select * from problem_package where phase_id = "
				+ studyPhaseType + " and subjectId = " + subjectId + " AND ";
		if (!containIsDeleted)
			sql += "isDelete = 0 and ";
		sql += ("categoryType in ("
				+ TextUtils.join(",", categoryType) + ")")
				+ " order by categoryType,gradeId,fasciculeId";
		LogUtil.i(TAG, "getPkgListByCategoryType sql = " + sql);
		Cursor cursor = db.rawQuery(sql, null);
		List<UPlusNode> pkgList = new ArrayList<UPlusNode>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ProblemPackage pcg = cursorToPackage(cursor);
				pkgList.add(pcg);
			}
			cursor.close();
		}
		return pkgList;
	}

	public List<UPlusNode> getErrorPckList(int studyPhaseType, int subjectId) {
		// Joins failing problems to their packages; group by b.id returns each package once,
		// however many of its problems have failedCount above 0. Soft-deleted packages are not
		// filtered out.
		String sql = "select b.* from problem a, problem_package b where "
				+ "a.failedCount > 0 and a.packageId = b.id"
				+ " and b.phase_id = "
				+ studyPhaseType + " AND b.subjectId = "
				+ subjectId + " group by b.id";

		return getPckListBySql(sql, null);

	}

	public List<UPlusNode> getErrorPckListByCategory(Integer[] categoryType,
			int studyPhaseType, boolean containIsDeleted, int subjectId) {
		// Same join as getErrorPckList, narrowed to the given categories and, when
		// containIsDeleted is false, to packages that are not soft-deleted.
		String sql = "select b.* from problem a, problem_package b where "
				+ "a.failedCount > 0 and a.packageId = b.id"
				+ " and b.phase_id  = "
				+ studyPhaseType + " AND b.subjectId = "
				+ subjectId + " and ";

		if (!containIsDeleted) {
			sql += " b.isDelete = 0 and ";
		}

		sql += ("b.categoryType in (" + TextUtils.join(",",
				categoryType) + ")")
				+ " group by b.id order by b.categoryType, b.gradeId, b.fasciculeId";

		return getPckListBySql(sql, null);
	}

	/**
	 * Shared reader for the list queries. Each row must carry every column cursorToPackage reads,
	 * which is why callers select b.* or problem_package.*.
	 */
	private List<UPlusNode> getPckListBySql(String sql, String[] selectArgs) {
		Cursor cursor = db.rawQuery(sql, selectArgs);
		List<UPlusNode> pckList = new ArrayList<UPlusNode>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ProblemPackage pcg = cursorToPackage(cursor);
				pckList.add(pcg);
			}
			cursor.close();
		}
		return pckList;
	}

	/**
	 * Columns are looked up by name, so any cursor passed in needs all of them, including
	 * needUpdate; needUpdate is true only when that column holds exactly 1.
	 */
	public static ProblemPackage cursorToPackage(Cursor cursor) {
		ProblemPackage pck = new ProblemPackage();
		pck.setId(cursor.getString(cursor.getColumnIndex("id")));
		pck.setPackageVersion(cursor.getString(cursor
				.getColumnIndex("packageVersion")));
		pck.setName(cursor.getString(cursor.getColumnIndex("name")));
		pck.setPublisher(cursor.getString(cursor
				.getColumnIndex("publisher")));
		pck.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
		pck.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
		pck.setGradeId(cursor.getInt(cursor.getColumnIndex("gradeId")));
		pck.setCategoryType(cursor.getInt(cursor
				.getColumnIndex("categoryType")));
		pck.setFascicule(cursor.getString(cursor
				.getColumnIndex("fascicule")));
		pck.setFasciculeId(cursor.getInt(cursor
				.getColumnIndex("fasciculeId")));
		pck.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		boolean needupdate = cursor.getInt(cursor
				.getColumnIndex("needUpdate")) == 1 ? true : false;
		pck.setNeedUpdate(needupdate);
		pck.setDelete(cursor.getInt(cursor.getColumnIndex("isDelete")) == 1);
		pck.setStudyPhase(cursor.getInt(cursor.getColumnIndex("phase_id")));
		pck.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectId")));
		return pck;
	}

	/**
	 * 查询本地所有的试题包
	 */
	public List<ProblemPackage> getAllPackage() {
		// No isDelete filter is applied, so soft-deleted packages are returned too.
		String sql = "select * from problem_package";
		List<ProblemPackage> proArray = new ArrayList<ProblemPackage>();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ProblemPackage pack = cursorToPackage(cursor);
				proArray.add(pack);
			}
			cursor.close();
		}

		return proArray;
	}

	public List<String> getPackagePublishers(int studyPhaseType) {
		// Delegates with Constant.SubjectId.MATH as the subject id.
		return getPackagePublishers(studyPhaseType, Constant.SubjectId.MATH);
	}
	
	public List<String> getPackagePublishers(int studyPhaseType, int subjectId) {
		String sql = "select distinct publisher from problem_package where phase_id = "
				+ studyPhaseType + " AND subjectId = "
				+ subjectId + " order by publisher";
		List<String> publishers = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				publishers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return publishers;
	}

	public List<String> getPackageNames(String publisher, int studyPhaseType, int subjectId) {
		LogUtil.i(TAG, "getPackageNames publiserhName = " + publisher);
		LogUtil.i(TAG, "getPackageNames phaseId = " + studyPhaseType);
		// Only the publisher is bound as a parameter; phase and subject are numbers written into
		// the text.
		String sql = "select distinct name from problem_package where " 
				+ "phase_id = " + studyPhaseType 
				+ " AND subjectId = " + subjectId 
				+ " and publisher = ? order by name";
		LogUtil.i(TAG, "getPackageNames sql = " + sql);
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, new String[]{ publisher });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			cursor.close();
		}
		return names;
	}

	public List<UPlusNode> getProblemFavoritePckList(int studyPhaseType, int subjectId) {
		// Restricted to category value 922 and grouped so each favorited package appears once,
		// however many favorites point at it.
		String sql = "select problem_package.* from problem_favorite ,problem_package"
				+ " where problem_favorite.package_id = problem_package.id" 
				+ " AND problem_package.phase_id = " + studyPhaseType
				+ " AND subjectId = " + subjectId
				+ " AND problem_package.categoryType = 922"
				+ " group by problem_package.id";
		return getPckListBySql(sql, null);
	}
	
	public List<UPlusNode> getProblemFavoritePckList(int studyPhaseType, Integer[] categoryType, int subjectId) {
		String sql = "select problem_package.* from problem_favorite ,problem_package"
				+ " where problem_favorite.package_id = problem_package.id" 
				+ " and problem_package.phase_id = " + studyPhaseType 
				+ " AND subjectId = " + subjectId
				+ " AND ";
		// Same query as the two-argument overload, with the category list supplied by the caller
		// instead of the fixed value.
		sql += ("problem_package.categoryType in (" 
				+ TextUtils.join(",", categoryType) + ")")
				+ " group by problem_package.id";
		return getPckListBySql(sql, null);
	}

	public List<String> getProblemFavoritePckIdList(int studyPhaseType, int subjectId, Integer[] categoryType) {
		// Goes through problem_set rather than problem_package and returns the package ids of
		// favorited problem sets in the given phase and subject, each once because of the group
		// by.
		String sql = "select b.packageId"
				+ " from problem_favorite a, problem_set b WHERE a."
				+ "problem_set_id = b.id AND b."
				+ "phase_id =" + studyPhaseType + " AND " + "b." 
				+ "subject_id = " + subjectId;
		sql += " group by b.packageId";

		Cursor cursor = db.rawQuery(sql, null);
		List<String> pckList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pckList.add(cursor.getString(0));
			}
			cursor.close();
		}
		return pckList;
	}
	
	public List<String> getErrorProblemPackageIdList(int studyPhaseType, int subjectId) {
		// Links failing problems to problem sets through uniqueId, then groups by package id so
		// each package appears once.
		String sql = "select b.packageId from problem a, " 
				+ "problem_set b where "
				+ "a.failedCount > 0" 
				+ " AND a.uniqueId = b.id AND b." 
				+ "phase_id =" + studyPhaseType + " AND " + "b." 
				+ "subject_id = " + subjectId;
		sql = sql + " group by b.packageId";
		LogUtil.d(TAG, "getErrorProblemPackageIdList sql:" + sql);
		Cursor cursor = db.rawQuery(sql, null);
		List<String> pckList = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pckList.add(cursor.getString(0));
			}
			cursor.close();
		}
		return pckList;
	}
}

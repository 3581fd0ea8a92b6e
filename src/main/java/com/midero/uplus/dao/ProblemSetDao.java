/*
 * Maps problem sets between ProblemSet objects and the problem_set SQLite table, and runs the
 * queries that the study screens need. Those queries look sets up by id, parent, package,
 * category, area and difficulty, count answered problems, and tally medals per parent. Every row
 * read goes through the private cursor mapper, so any query that feeds it must return the columns
 * it reads by name. Writes do one of three things: upsert a whole record, update a chosen group of
 * columns, or record answer progress. updateAnswerState first clears the visited flag on every
 * sibling and then sets its own, so right after it runs only that set carries the flag under its
 * parent.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.PackageCategoryType;
import com.midero.uplus.model.ProblemSet;
import com.midero.uplus.model.UPlusNodeState;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no cache. Each public method runs its own query or write against the shared handle and
 * closes any cursor it opens before returning.
 */
public class ProblemSetDao implements ColumnName.ProblemSetColumn {
    private static final String TAG = ProblemSetDao.class.getSimpleName();

    /**
     * The handle is supplied by the caller and is never opened or closed here, so it must stay
     * open for as long as this object is used.
     */
    private SQLiteDatabase db;

    public ProblemSetDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Works as an upsert keyed on id. When the row exists, all mapped columns are overwritten.
     * Columns the mapper does not write are left as stored, such as lastAnswerIndex,
     * latestVisitedFlag, commitTime, commitNum, needUpdate and cover. A new row gets the table
     * defaults for those columns.
     */
    public void insert(ProblemSet problemSet) {
        ProblemSet oldProblemSet = getProblemSet(problemSet.getId());
        if (oldProblemSet != null) {
            ContentValues cv = getContentValues(problemSet);
            // The existing row is matched by id in the update's where clause, so the key is
            // dropped from the values to be set.
            cv.remove("id");
            update(problemSet.getId(), cv);
        } else {
            db.insert("problem_set", null, getContentValues(problemSet));
        }
    }

    /**
     * Builds the full column set for insert and upsert. preset is stored as 1 or 0, and the
     * getLimiteTime value goes to the limitTime column. problemIds are joined with commas, so
     * ["a","b"] becomes "a,b". When the list is null the key is left out, so an update keeps the
     * stored list.
     */
    private ContentValues getContentValues(ProblemSet problemSet) {
        ContentValues values = new ContentValues();
        values.put("id", problemSet.getId());
        values.put("name", problemSet.getName());
        values.put("version", problemSet.getVersion());
        values.put("recommendation", problemSet.getRecommendation());
        values.put("preset", problemSet.getPreset() ? 1 : 0);
        values.put("orderNum", problemSet.getOrderNum());
        values.put("spendTime", problemSet.getSpendTime());
        values.put("limitTime", problemSet.getLimiteTime());
        values.put("fullMark", problemSet.getFullMark());
        values.put("score", problemSet.getScore());
        values.put("state", problemSet.getState());
        values.put("packageId", problemSet.getPackageId());
        values.put("parentId", problemSet.getParentId());
        values.put("categoryType", problemSet.getCategoryType());
        values.put("area", problemSet.getArea());
        values.put("year", problemSet.getYear());
        values.put("degree", problemSet.getDegree());
        values.put("phase_id", problemSet.getStudyPhase());
        values.put("subject_id", problemSet.getSubjectId());
        if (problemSet.getProblemIds() != null) {
            values.put("problemIds", TextUtils.join(",", problemSet.getProblemIds()));
        }
        return values;
    }

    /**
     * Each element runs its own lookup and write, with no transaction around the loop, so a
     * failure partway leaves the earlier elements saved.
     */
    public void insert(ProblemSet[] problemSets) {
        for (ProblemSet problemSet : problemSets) {
            insert(problemSet);
        }
    }

    public void delete(String id) {
        db.delete("problem_set", "id = ?", new String[] { id });
    }

    /**
     * Removes every set whose packageId matches, whatever its parent or state.
     */
    public void deleteProblemSetsByPkgId(String pkgId) {
        db.delete("problem_set", "packageId = ?", new String[]{pkgId});
    }

    public void update(String id, ContentValues values) {
        db.update("problem_set", values, "id = ?", new String[] { id });
    }

    /**
     * Sets the flag on one row without clearing its siblings, unlike updateAnswerState. Several
     * sets under one parent can therefore be flagged at once.
     */
    public void updateVisiFlag(String problemSetId, int visiFlag) {
        ContentValues values = new ContentValues();
        values.put("latestVisitedFlag", visiFlag);
        db.update("problem_set", values, "id=?",new String[]{""+problemSetId});
    }

    public List<ProblemSet> getAllProblemSet() {
        String querySql = "SELECT * FROM problem_set";
        List<ProblemSet> setList = new ArrayList<ProblemSet>();
        Cursor cursor = db.rawQuery(querySql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                setList.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return setList;
    }

    /**
     * Joins each set to its package and filters on the package's categoryType and phase_id. Both
     * int arguments are bound as strings through "" + value. A subjectId of zero or less adds no
     * subject filter. A positive one is appended to the SQL as a literal number.
     */
    public List<ProblemSet> getAllProblemSetByCategoryType(int categoryTypeStr , int phaseType, int subjectId) {
        String sql = "SELECT * FROM problem_set a, problem_package b where a.packageId = b.id AND b.categoryType=? and b.phase_id = ?";
        if(subjectId > 0) sql += " AND subjectId = " + subjectId;
        LogUtil.d(TAG,"getAllProblemSetByCategoryType sql = "+sql);
        List<ProblemSet> setList = new ArrayList<ProblemSet>();
        Cursor cursor = db.rawQuery(sql, new String[] { "" + categoryTypeStr,""+phaseType});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                setList.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return setList;
    }
    
    public List<ProblemSet> getAllProblemSetByCategoryType(int categoryTypeStr , int phaseType) {
    	int subjectId = -1;
    	// Passing -1 makes the three-argument version skip the subject filter.
    	return getAllProblemSetByCategoryType(categoryTypeStr, phaseType, subjectId);
    }

    /**
     * The category numbers are joined into the IN list directly, so {1, 2} yields "in(1,2)". Only
     * the area is a bound argument.
     */
    public List<ProblemSet> getAllProblemSetByTypeAndArea(String areaName, Integer[] typeArr) {
        String sql = "SELECT * FROM problem_set where area =? and categoryType in("
                + TextUtils.join(",", typeArr)+ ")";
        List<ProblemSet> setList = new ArrayList<ProblemSet>();
        Cursor cursor = db.rawQuery(sql, new String[] { areaName});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                setList.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return setList;
    }

    /**
     * Returns null when no row matches. If several rows share the id, the loop keeps the last one
     * read.
     */
    public ProblemSet getProblemSet(String keyId) {
        String querySql = "SELECT * FROM problem_set where id = ?";
        Cursor cursor = db.rawQuery(querySql, new String[] { keyId });
        ProblemSet problemSet = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                problemSet = getProblemSet(cursor);
            }
            cursor.close();
        }
        return problemSet;
    }

    /**
     * The IN list is whatever text UplusUtils.arrayToString produces for the ids. The result order
     * follows the database, not the order of the given array.
     */
    public List<ProblemSet> getProblemSet(String[] problemSetIds) {
        String querySql = "SELECT * FROM problem_set where id in("
                + UplusUtils.arrayToString(problemSetIds) + ")";
        Cursor cursor = db.rawQuery(querySql, null);
        List<ProblemSet> setList = new ArrayList<ProblemSet>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                setList.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return setList;
    }

    public ProblemSet getProblemSetByParentId(String parentId, int difficultyTypeInt) {
        // The two-argument form searches exercise-package sets only.
        return getProblemSetByParentId(parentId, difficultyTypeInt, PackageCategoryType.EXERCISE_PACKAGE);
    }

    /**
     * Returns null without querying when parentId is null or empty. The basic difficulty type
     * keeps degree <= 10, and any other value keeps degree > 11.
     */
    public ProblemSet getProblemSetByParentId(String parentId, int difficultyTypeInt, int categoryType) {
        if (TextUtils.isEmpty(parentId))
            return null;

        String querySql = "SELECT * FROM problem_set where parentId = ? AND categoryType=?";
        if (difficultyTypeInt == Constant.DifficultyType.BASIC_TYPE) {
            querySql += " and degree <= 10";
        } else {
            querySql += "and degree > 11";
        }

        // Ordering by latestVisitedFlag descending puts a flagged set first. If a parent has sets
        // with flags 0 and 1, the one with 1 is returned; with no flags, an arbitrary match is
        // returned.
        querySql += " order by latestVisitedFlag desc " + " limit 1";
        Cursor cursor = db.rawQuery(querySql, new String[] { parentId, "" + categoryType });
        ProblemSet problemSet = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                problemSet = getProblemSet(cursor);
            }
            cursor.close();
        }
        return problemSet;
    }

    /**
     * Reads only rows with categoryType 922 and state 4 in the given package, filtered by degree
     * as elsewhere. UplusUtils.getMedalType turns each row's fullMark and score into a medal type.
     * The counts are kept per parentId as [gold, silver, bronze]. A parent with no medal-bearing
     * rows gets no entry.
     */
    public Map<String, Integer[]> getProblemSetMedalNum(String packageId, int difficultyType) {
        String sql = "select parentId, fullMark, score from problem_set where categoryType = 922 and state = 4 and packageId = ?";
        if(difficultyType == Constant.DifficultyType.BASIC_TYPE){
            sql += " and degree <= 10";
        } else {
            sql += " and degree > 11"; 
        }
        Cursor cursor = db.rawQuery(sql, new String[] { packageId });
        Map<String, Integer[]> medalNumMap = new HashMap<String, Integer[]>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String parentId = cursor.getString(0);
                int fullMark = cursor.getInt(1);
                int score = cursor.getInt(2);
                int medalType = UplusUtils.getMedalType(fullMark, score);
                handleMedalNum(medalNumMap, parentId, medalType);
            }
            cursor.close();
        }
        return medalNumMap;
    }
    
    /**
     * Counts problem rows whose uniqueId equals a set id and whose answerSate is not -1, over sets
     * in the package whose parentId starts with chapterId. For example, chapter "03" matches
     * parents "0301" and "0302". count(*) yields a single row, so num takes its value and stays 0
     * only if no row is returned.
     */
    public int getChapterPracticesNum(String chapterId, String packageId, int difficultyType) {
    	String sql = "select count(*) from (select * from problem a, problem_set b where b.parentId like ? and b.packageId = ?";
    	
        if(difficultyType == Constant.DifficultyType.BASIC_TYPE){
            sql += " and b.degree <= 10";
        } else {
            sql += " and b.degree > 11"; 
        }
        sql += " and b.id = a.uniqueId and a.answerSate != -1)";
        Cursor cursor = db.rawQuery(sql, new String[] { chapterId + "%", packageId });
        int num = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        }
        return num;
    }
    
    /**
     * Gives the same count as getChapterPracticesNum, but for the whole package and grouped per
     * parentId. It returns a map from section id to answered-problem count. Sections with no
     * matching problems have no key, so callers should treat a missing key as zero.
     */
    public Map<String,Integer> getSectionPracticesNum(String packageId, int difficultyType) {
    	
    	String sql = "select b.parentId,count(a.id) from problem a, problem_set b where b.packageId = ?";
    	
        if(difficultyType == Constant.DifficultyType.BASIC_TYPE){
            sql += " and b.degree <= 10";
        } else {
            sql += " and b.degree > 11"; 
        }
        sql += " and b.id = a.uniqueId and a.answerSate != -1";
        sql += " group by b.parentId";
        LogUtil.d("dbg","getSectionPracticesNum sql:"+sql);
        Map<String,Integer> sectionProblems = new HashMap<String, Integer>();
        Cursor cursor = db.rawQuery(sql, new String[]{packageId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String sectionId = cursor.getString(0);
                int problemNum = cursor.getInt(1);
                sectionProblems.put(sectionId, problemNum);
            }
            cursor.close();
            LogUtil.d("dbg","getSectionPracticesNum sectionProblems:"+sectionProblems);
        }
        return sectionProblems;
    }

    /**
     * Medal types other than the three handled leave index at -1. Those rows are ignored and
     * create no entry in the map.
     */
    private void handleMedalNum(Map<String, Integer[]> medalNumMap, String parentId, int medalType) {
        int index = -1;
        // medal types 1..3 map to array slots 0..2
        switch (medalType) {
            case Constant.MedalType.GOLD_MEDAL:
                index = 0;
                break;
            case Constant.MedalType.SILVER_MEDAL:
                index = 1;
                break;
            case Constant.MedalType.BRONZE_MEDAL:
                index = 2;
                break;
        }
        if (index >= 0) {
            Integer[] medalNumArr = medalNumMap.get(parentId);
            if (medalNumArr == null) {
                // The counter array is created on the first medal for a parent and stored in the
                // map right away. Later increments on the same array are therefore visible through
                // the map.
                medalNumArr = new Integer[] { 0, 0, 0 };
                medalNumMap.put(parentId, medalNumArr);
            }
            // Unboxes, adds one and re-boxes in place. Two gold rows for parent "p" give [2, 0,
            // 0].
            medalNumArr[index] += 1;
        }
    }

    /**
     * Groups the rows of any caller-supplied query by parentId, and each list keeps the cursor's
     * row order. The query must select every column the cursor mapper reads. Rows with a null
     * parentId are grouped under the null key, which HashMap allows.
     */
    public Map<String, List<ProblemSet>> getProblemSets(String sql, String[] selectionArgs) {
        HashMap<String, List<ProblemSet>> problemSetMap = new HashMap<String, List<ProblemSet>>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProblemSet problemSet = getProblemSet(cursor);
                List<ProblemSet> problemSets = problemSetMap.get(problemSet.getParentId());
                if (problemSets == null) {
                    problemSets = new ArrayList<ProblemSet>();
                    problemSetMap.put(problemSet.getParentId(), problemSets);
                }
                problemSets.add(problemSet);
            }
            cursor.close();
        }
        return problemSetMap;
    }

    /**
     * Writes only state, fullMark, area, year, phase_id and, when non-null, problemIds. Score,
     * timing, name and progress columns keep their stored values.
     */
    public void updateProbemSet(ProblemSet problemSet) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", problemSet.getState());
        if (problemSet.getProblemIds() != null) {
            contentValues.put("problemIds", TextUtils.join(",", problemSet.getProblemIds()));
        }
        contentValues.put("fullMark", problemSet.getFullMark());
        contentValues.put("area", problemSet.getArea());
        contentValues.put("year", problemSet.getYear());
        contentValues.put("phase_id", problemSet.getStudyPhase());

        update(problemSet.getId(), contentValues);
    }

    /**
     * For an existing set this applies only the partial update above, so fields such as name or
     * score are not overwritten. A new set goes through insert, which checks for the id once more
     * and then adds the full row.
     */
    public void saveProblemSet(ProblemSet problemSet) {
        ProblemSet oldProblemSet = getProblemSet(problemSet.getId());
        if (oldProblemSet != null) {
            updateProbemSet(problemSet);
        } else {
            insert(problemSet);
        }
    }

    /**
     * Returns only sets with a positive visited flag, grouped by parent. After updateAnswerState
     * this is normally the one most recently answered set per parent.
     */
    public Map<String, List<ProblemSet>> getLatestVisitedProblemSetsInPackage(String id) {
        return getProblemSets("select * from problem_set where latestVisitedFlag > 0 and packageId = ?",
                new String[] { id });
    }

    /**
     * Because grouping keeps cursor order, each parent's list runs from the newest commitTime to
     * the oldest.
     */
    public Map<String, List<ProblemSet>> getAllProblemSetsInPackage(String id) {
        return getProblemSets("select * from problem_set where packageId = ? order by commitTime desc",
                new String[] { id});
    }

    /**
     * The area != 'null' test drops rows whose area is the text "null". It also drops rows whose
     * area is SQL NULL, because comparing NULL yields NULL and the row is not selected.
     */
    public List<String> getAreasByCategoryType(Integer[] categoryTypeArr) {
        List<String> areaList = new ArrayList<String>();
        String sql = "select distinct area from problem_set where categoryType in ("
                + TextUtils.join(",", categoryTypeArr) + ") and area != 'null'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                areaList.add(cursor.getString(0));
            }
            cursor.close();
        }
        return areaList;
    }

    /**
     * Looks up every column by name, so it works with any query that returns these columns. preset
     * is true for any value above 0, and needUpdate only for exactly 1. A null or empty problemIds
     * value leaves the id array unset rather than empty.
     */
    private ProblemSet getProblemSet(Cursor cursor) {
        ProblemSet problemSet = new ProblemSet();
        problemSet.setId(cursor.getString(cursor.getColumnIndex("id")));
        problemSet.setName(cursor.getString(cursor.getColumnIndex("name")));
        problemSet.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        problemSet.setOrderNum(cursor.getInt(cursor.getColumnIndex("orderNum")));
        problemSet.setPreset(cursor.getInt(cursor.getColumnIndex("preset")) > 0);
        problemSet.setRecommendation(cursor.getInt(cursor.getColumnIndex("recommendation")));
        problemSet.setSpendTime(cursor.getInt(cursor.getColumnIndex("spendTime")));
        problemSet.setLimiteTime(cursor.getInt(cursor.getColumnIndex("limitTime")));
        problemSet.setFullMark(cursor.getInt(cursor.getColumnIndex("fullMark")));
        problemSet.setLastAnswerIndex(cursor.getInt(cursor.getColumnIndex("lastAnswerIndex")));
        problemSet.setLatestVisitedFlag(cursor.getInt(cursor.getColumnIndex("latestVisitedFlag")));
        problemSet.setState(cursor.getInt(cursor.getColumnIndex("state")));
        problemSet
                .setCategoryType(cursor.getInt(cursor.getColumnIndex("categoryType")));
        problemSet.setCommitTime(cursor.getLong(cursor.getColumnIndex("commitTime")));
        problemSet.setPackageId(cursor.getString(cursor.getColumnIndex("packageId")));
        problemSet.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
        problemSet.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        problemSet.setArea(cursor.getString(cursor.getColumnIndex("area")));
        problemSet.setYear(cursor.getString(cursor.getColumnIndex("year")));
        problemSet.setDegree(cursor.getInt(cursor.getColumnIndex("degree")));
        problemSet.setStudyPhase(cursor.getInt(cursor.getColumnIndex("phase_id")));
        problemSet.setSubjectId(cursor.getInt(cursor.getColumnIndex("subject_id")));
        problemSet.setNeedUpdate(cursor.getInt(cursor.getColumnIndex("needUpdate"))==1);
        problemSet.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        String ids = cursor.getString(cursor.getColumnIndex("problemIds"));
        if (!TextUtils.isEmpty(ids)) {
            String[] idArray = TextUtils.split(ids, ",");
            problemSet.setProblemIds(idArray);
        }
        return problemSet;
    }

    /**
     * Picks the lowest-orderNum preset set under the parent whose state is 2 or less. It returns
     * null when none qualifies, and closes the cursor on both the found and the not-found path.
     */
    public ProblemSet getUnansweredProblemSet(String id) {
        String sql = "select * from problem_set ";
        sql += "where parentId = ? and preset = 1 and state <= 2 order by orderNum limit 1";
        Cursor cursor = db.rawQuery(sql, new String[] { id });
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ProblemSet problemSet = getProblemSet(cursor);
                cursor.close();
                return problemSet;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns every preset set under the parent in database order, whatever its state.
     */
    public List<ProblemSet> getAllPresetProblemSet(String id) {
        String sql = "select * from problem_set ";
        sql += "where parentId = ? and preset = 1";
        Cursor cursor = db.rawQuery(sql, new String[] { id });
        List<ProblemSet> problemSets = new ArrayList<ProblemSet>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                problemSets.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return problemSets;
    }

    /**
     * Looks at sets in state 4 across the four examination and real-paper categories and takes the
     * highest commitNum. Since updateAnswerState hands out increasing commitNum values, this is
     * the examination set answered most recently.
     */
    public ProblemSet getLatestAnsweredExaminationProblemSet() {
        String sql = "select * from problem_set where state = 4 and categoryType in ("
                + TextUtils.join(",", new Integer[] { PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE, PackageCategoryType.TERM_EXAMINATION_PACKAGE, PackageCategoryType.UNIT_EXAMINATION_PACKAGE, PackageCategoryType.REAL_PAPER_PACKAGE }) + ")";
        sql += "order by commitNum desc limit 1";
        ProblemSet problemSet = null;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                problemSet = getProblemSet(cursor);
            }
            cursor.close();
        }
        return problemSet;
    }

    /**
     * Persists only the resume position and leaves state and flags unchanged.
     */
    public void changeLastAnswerIdnex(ProblemSet problemSet) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastAnswerIndex", problemSet.getLastAnswerIndex());
        update(problemSet.getId(), contentValues);
    }

    /**
     * Clearing the siblings must come before this row's own update. In the reverse order the
     * sibling update would also reset this row's flag to 0.
     */
    public void updateAnswerState(ProblemSet problemSet) {
        ContentValues contentValues = new ContentValues();
        clearSiblingsLatestFlag(problemSet);
        contentValues.put("state", problemSet.getState());
        contentValues.put("spendTime", problemSet.getSpendTime());
        contentValues.put("lastAnswerIndex", problemSet.getLastAnswerIndex());
        contentValues.put("latestVisitedFlag", 1);
        contentValues.put("commitTime", problemSet.getCommitTime());
        // Score and commitNum are written only on the answered state. If the current maximum
        // commitNum is 7, this set gets 8.
        if(problemSet.getState() == UPlusNodeState.NODE_ANSWERED){
            contentValues.put("score", problemSet.getScore());
            contentValues.put("commitNum", getLastCommitNum()+1);
        }
        update(problemSet.getId(), contentValues);
    }
    
    /**
     * MAX returns one row even on an empty table, so the -1 start value is kept only if the cursor
     * yields no row at all.
     */
    private int getLastCommitNum(){
        int num = -1;
        String sql = "select MAX(commitNum) from problem_set";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                num = cursor.getInt(0);
            }
            cursor.close();
        }
        return num;
    }

    /**
     * When parentId is empty no rows are touched, so sets without a parent never clear one
     * another's flags.
     */
    private void clearSiblingsLatestFlag(ProblemSet problemSet) {
        if (!TextUtils.isEmpty(problemSet.getParentId())) {
            ContentValues values = new ContentValues();
            values.put("latestVisitedFlag", 0);
            db.update("problem_set", values, "parentId = ?",
                    new String[] { problemSet.getParentId() });
        }
    }

    public List<ProblemSet> getAllProblemsetByParentId(String id) {
        String sql = "select * from problem_set ";
        // Returns the sets newest commitTime first.
        sql += "where parentId = ? order by commitTime desc";
        Cursor cursor = db.rawQuery(sql, new String[] { id });
        List<ProblemSet> problemSets = new ArrayList<ProblemSet>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                problemSets.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return problemSets;
    }

    /**
     * Keeps a set only when its area or its year is empty. A set with area "X" and an empty year
     * is returned, while one with both filled is skipped.
     */
    public List<ProblemSet> getNeedUpdatedProblemset(Integer[] typeArr) {
        String sql = "SELECT * FROM problem_set where categoryType in("
                + TextUtils.join(",", typeArr) + ")";
        List<ProblemSet> setList = new ArrayList<ProblemSet>();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProblemSet problemSet = getProblemSet(cursor);
                if(!TextUtils.isEmpty(problemSet.getArea())&&!TextUtils.isEmpty(problemSet.getYear())) continue;
                setList.add(problemSet);
            }
            cursor.close();
        }
        return setList;
    }
    
    /**
     * Returns only the ids of the package's sets and builds no ProblemSet objects.
     */
    public List<String> getProblemSetIds(String pkgId){
        String sql = "SELECT * FROM problem_set where packageId = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {pkgId});
        List<String> Ids = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Ids.add(cursor.getString(cursor.getColumnIndex("id")));
            }
            cursor.close();
        }
        return Ids;
    }
    
    public List<ProblemSet> getAllProblemsetOfPkg(String pkgId){
        List<ProblemSet> list = new ArrayList<ProblemSet>();
        String sql = "SELECT * FROM problem_set where packageId = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{pkgId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(getProblemSet(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取指定章节下含有题集的小节id列表
     * @param packageIdStr 试题包id
     * @param chapterId id前缀
     * @param difficultyType 难度
     * @return 含有题集的小节id列表
     */
    public List<String> getAllHaveInfoSectionIds(String packageIdStr, String chapterId, int difficultyType){
        List<String> list = new ArrayList<String>();
        // Returns an empty list without querying when either id is missing. This also prevents an
        // empty prefix from matching every parent.
        if(TextUtils.isEmpty(packageIdStr) || TextUtils.isEmpty(chapterId)){
            return list;
        }
        String sql = "select distinct parentId from problem_set ";
        sql += "where parentId like ?  and packageId = ? ";

        if(difficultyType == Constant.DifficultyType.BASIC_TYPE){
            sql += " and degree <= 10";
        } else {
            sql += " and degree > 11"; 
        }
        // Appending "%" turns the LIKE into a prefix match on the chapter id.
        Cursor cursor = db.rawQuery(sql, new String[]{chapterId + "%", packageIdStr});
        if(cursor != null){
            while(cursor.moveToNext()){
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * Lists the parents that have at least one set in state 3. The degree filter applies only for
     * the junior phase: basic keeps degrees 0 to 10 and other difficulties keep 11 and up. Every
     * other phase gets all degrees.
     */
    public List<String> getAllPracticParentIds(String packageId, int difficultyType, int phaseType) {
    	List<String> parentIds = new ArrayList<String>();
    	String sql = "select distinct parentId from problem_set where packageId = ? and state = 3";
    	if(phaseType == Constant.PhaseType.JUNIOR_TYPE) {
    		if(difficultyType == Constant.DifficultyType.BASIC_TYPE) {
    			sql += " and degree >= 0 and degree <= 10";
    		} else {
    			sql += " and degree >= 11";
    		}
    	}
    	Cursor cursor = db.rawQuery(sql, new String[]{packageId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                parentIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        return parentIds;
    }
    
}

/*
 * Reads and writes the SQLite "problem" table and its "problem_favorite" companion through a
 * database handle given to the constructor. Problems are keyed by id plus uniqueId, which holds
 * the problem set id, with packageId added to the key in some methods only when it is non-empty.
 * Row-returning queries map each cursor row through getProblem, which looks columns up by name, so
 * every such SELECT must yield the columns it reads. Aggregate helpers count answered problems and
 * group failed problems by category. Favorites are joined to problems on three matching keys.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.ErrorProblemSet;
import com.midero.uplus.model.Problem;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemDao implements ColumnName.ProblemColumn {
    private static final String TAG = ProblemDao.class.getSimpleName();
    public static final String SQL_UNION_FAVORITE_PACKAGE = "problem_favorite.package_id = problem_package.id";
    /**
     * A favorite matches a problem only when all three keys agree: _id with id, package_id with
     * packageId, and problem_set_id with uniqueId. These are the same three values that
     * addProblemFavorite writes.
     */
    public static final String SQL_UNION_FAVORITE_PROBLEM = "problem_favorite._id = problem.id"
            + " AND problem_favorite.package_id = problem.packageId"
            + " AND problem_favorite.problem_set_id = problem.uniqueId";
    /**
     * The DAO neither opens nor closes this handle, so the caller owns its lifecycle.
     */
    private SQLiteDatabase db;

    public ProblemDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(Problem problem) {
        if (problem != null) {
            // The existing-row check makes insert add-only. A problem whose key already exists is
            // skipped, so its changed fields are never written here. When the package id is empty,
            // the lookup ignores the package, so a match in any package blocks the insert.
            Problem oldProblem = getProblemById(problem.getId(),problem.getProblemSetId(),problem.getPackageId());
            if (oldProblem == null) {
                ContentValues values = new ContentValues();
                values.put("id", problem.getId());
                values.put("packageId", problem.getPackageId());
                values.put("categoryKey", problem.getCategoryKey());
                values.put("points", problem.getPoints());
                values.put("problemType", problem.getProblemType());
                values.put("orderNum", problem.getOrderNum());
                values.put("uniqueId",problem.getProblemSetId());
                values.put("phase_id",problem.getStudyPhase());
                values.put("summary",problem.getSummary());
                values.put("update_time", problem.getUpdateTime());
              // Exam point ids are stored as comma-joined text, for example {"7","9"} becomes
              // "7,9", and getProblem splits them back. A null or empty array leaves the column
              // unset.
              if (problem.getExamPointIds() !=null && problem.getExamPointIds().length >0){
                  values.put("examPointIds",TextUtils.join(",",problem.getExamPointIds()));
              }
                // Columns not put here, such as repeatCount, failedCount, answerSate and
                // answerContent, get whatever the table defines for them.
                db.insert("problem", null, values);
            }
        }
    }

    public void insert(Problem[] problems) {
        // Each element goes through the single insert, so null entries and already-stored problems
        // are skipped one by one. Each element costs its own lookup query.
        for (Problem problem : problems) {
            insert(problem);
        }
    }

    public void delete(Problem problem) {
        if (problem != null) {

            // Unlike update, the delete clause always includes packageId, so a problem with a null
            // package id matches no row.
            db.delete("problem", "id = ? and uniqueId = ? and packageId = ?", new String[] { problem.getId(),problem.getProblemSetId(),problem.getPackageId() });
        }
    }

    public void deleteAllUnAnswerProblems(String packageId) {
            // answerSate -1 marks a problem not yet answered; the same value is filtered out in
            // getZszdProblemSql.
            db.delete("problem", "packageId = ? and answerSate = -1",
                    new String[] { packageId });
    }
    public void deleteByProblemSetId(String keyId){
        db.delete("problem","uniqueId = ?",new String[] { keyId });
    }
    public void deleteProblemsByPkgId(String pkgId){
        db.delete("problem", "packageId = ?", new String[] { pkgId });
    }

    public void deleteRightProblems(String pkgId) {
        // Rows with failedCount 0 are the problems never answered wrongly.
        db.delete("problem", "packageId = ? and failedCount = 0",
                new String[] { pkgId });
    }

    /**
     * Only the columns in values are changed. With id "p1", set "s1" and an empty package id, the
     * clause is "id = ? and uniqueId = ? " with two arguments, which matches that problem in every
     * package.
     */
    public void update(Problem problem, ContentValues values) {
        List<String> paramArr = new ArrayList<String>();
        paramArr.add(problem.getId());
        paramArr.add(problem.getProblemSetId());
        String queryStr = "id = ? and uniqueId = ? ";
        if (!TextUtils.isEmpty(problem.getPackageId())) {
            queryStr += " and packageId = ?";
            paramArr.add(problem.getPackageId());
        }
        db.update("problem", values, queryStr, paramArr.toArray(new String[paramArr.size()]));
    }

    /**
     * Returns the first matching row, or null when none matches. The argument array grows in step
     * with the placeholders, two or three.
     */
    public Problem getProblemById(String problemId,String problemSetIdStr ,String packageIdStr) {
        Problem problem = null;
        List<String> paramArr = new ArrayList<String>();
        paramArr.add(problemId);
        paramArr.add(problemSetIdStr);
        String querySql = "SELECT * FROM problem where id = ?  and uniqueId = ? ";
        if (!TextUtils.isEmpty(packageIdStr)) {
            querySql += " and packageId = ?";
            paramArr.add(packageIdStr);
        }
        Cursor cursor = db.rawQuery(querySql, paramArr.toArray(new String[paramArr.size()]));
        if (cursor != null) {
            if (cursor.moveToNext()) {
                problem = getProblem(cursor);
            }
            cursor.close();
        }
        return problem;
    }
    /**
     * Matches on id alone, so rows from several problem sets can qualify, and whichever the cursor
     * yields first is returned.
     */
    public Problem getProblemByOnlyId(String problemId) {
        Problem problem = null;
        String querySql = "SELECT * FROM problem where id = ? ";
        Cursor cursor = db.rawQuery(querySql, new String[]{problemId});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                problem = getProblem(cursor);
            }
            cursor.close();
        }
        return problem;
    }

    /**
     * The caller supplies the complete SQL. Its result rows must include every column that
     * getProblem reads by name.
     */
    public List<Problem> getAllProblemBySelect(String sql,String[] selectArgs){
        List<Problem> list=new ArrayList<Problem>();
        Cursor cursor = db.rawQuery(sql,selectArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(getProblem(cursor));
            }
            cursor.close();
        }
        return list;
    }
    public List<Problem> getAllFavorProblemBySelect(String sql,String[] selectArgs){
        List<Problem> list=new ArrayList<Problem>();
        Cursor cursor = db.rawQuery(sql,selectArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Problem problem = getProblem(cursor);
                // The returned favorites are shown as answered with no answer content. Only these
                // objects change; the stored rows keep their real answer state.
                problem.setAnswerSate(1);
                problem.setAnswerContent("");
                list.add(problem);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Prefixes the FROM fragment from getZszdProblemSql with count(*). The method returns 0 if the
     * cursor is null or has no row.
     */
    public int getAnsweredProblemCount(int phaseType,int subjectId) {
        String sql = "select count(*) from ";
        sql += getZszdProblemSql(phaseType,subjectId);
        LogUtil.d(TAG,"getAnsweredProblemCount sql:"+sql);
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        LogUtil.d(TAG,"getAnsweredProblemCount count:"+count);
        return count;
    }

    /**
     * Builds a Problem from the cursor's current row; the cursor must already be positioned on a
     * row.
     */
    private Problem getProblem(Cursor cursor) {
        Problem problem = new Problem();
        problem.setId(cursor.getString(cursor.getColumnIndex("id")));
        problem.setName(cursor.getString(cursor.getColumnIndex("name")));
        problem.setPackageId(cursor.getString(cursor.getColumnIndex("packageId")));
        problem.setProblemSetId(cursor.getString(cursor.getColumnIndex("uniqueId")));
        problem.setRepeatCount(cursor.getInt(cursor.getColumnIndex("repeatCount")));
        problem.setFailedCount(cursor.getInt(cursor.getColumnIndex("failedCount")));
        problem.setState(cursor.getInt(cursor.getColumnIndex("state")));
        problem.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
        problem.setProblemType(cursor.getInt(cursor.getColumnIndex("problemType")));
        problem.setCategoryKey(cursor.getString(cursor.getColumnIndex("categoryKey")));
        problem.setAnswerSate(cursor.getInt(cursor.getColumnIndex("answerSate")));
        problem.setAnswerContent(cursor.getString(cursor.getColumnIndex("answerContent")));
        problem.setOrderNum(cursor.getInt(cursor.getColumnIndex("orderNum")));
        problem.setLatestWrongAnswer(cursor.getString(cursor.getColumnIndex("latestWrongAnswer")));
        problem.setArea(cursor.getString(cursor.getColumnIndex("area")));
        problem.setYear(cursor.getString(cursor.getColumnIndex("year")));
        int needUpdate = cursor.getInt(cursor.getColumnIndex("needUpdate"));
        // Only the stored value 1 becomes true; any other value, including 0, becomes false.
        problem.setNeedUpdate(needUpdate == 1 ? true: false);
        problem.setStudyPhase(cursor.getInt(cursor.getColumnIndex("phase_id")));
        problem.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        problem.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        String Ids = cursor.getString(cursor.getColumnIndex("examPointIds"));
        // A null or empty value leaves examPointIds as the new Problem's own default.
        if (!TextUtils.isEmpty(Ids)){
            problem.setExamPointIds(TextUtils.split(Ids,","));
        }
        return problem;
    }


    /**
     * Groups the failed problems of the given packages by category key.
     *
     * @param packageIds
     * @return
     */
    public Map<String, ErrorProblemSet> getErrorProblemSets(List<String> packageIds) {
        Map<String, ErrorProblemSet> errorProblemSetMap = new HashMap<String, ErrorProblemSet>();
        // Each group's columns are read by position: 0 is categoryKey, 1 is the problem count, 2
        // is the summed failedCount and 3 is the summed repeatCount.
        String sql = "select categoryKey, count(id), sum(failedCount), sum(repeatCount) from problem ";
        sql +=  "where failedCount > 0 and packageId in (" + UplusUtils.arrayToString(packageIds.toArray(new String[packageIds.size()])) + ") ";
        sql += "group by categoryKey";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ErrorProblemSet errorProblemSet = new ErrorProblemSet();
                errorProblemSet.setCategoryKey(cursor.getString(0));
                errorProblemSet.setProblemNum(cursor.getInt(1));
                errorProblemSet.setErrorCount(cursor.getInt(2));
                // error rate = failed count / repeat count * 100
                errorProblemSet.setErrorRate((int)((double)cursor.getInt(2)/cursor.getInt(3)*100));
                // Each category appears once because of the GROUP BY, so no map entry is
                // overwritten.
                errorProblemSetMap.put(errorProblemSet.getCategoryKey(), errorProblemSet);
            }
            cursor.close();
        }
        return errorProblemSetMap;
    }

    public List<Problem> getAllProblemByIds(String[] ids,String problemSetIdStr ,String packageIdStr){
        // Unlike getProblemById, packageId is always required here. Results are ordered by
        // problemType, then by orderNum within each type.
        String sql = "select * from problem where id in ("+UplusUtils.arrayToString(ids)
                + ") and uniqueId = ? and packageId = ?  ORDER BY problemType, orderNum";
        return getAllProblemBySelect(sql, new String[]{problemSetIdStr, packageIdStr});
    }

    public List<Problem> getErrorProblemsInCategoryKey(String categoryKeyStr){
        // Searches across all packages and problem sets for the category.
        String sql = "select * from problem where categoryKey = ? and failedCount > 0";
        return getAllProblemBySelect(sql,new String[]{categoryKeyStr});

    }

    public void updateAnswerState(List<Problem> problems) {
        for (Problem problem : problems) {
            ContentValues values = new ContentValues();
            values.put("repeatCount", problem.getRepeatCount());
            values.put("failedCount", problem.getFailedCount());
            values.put("answerSate", problem.getAnswerSate());
            values.put("answerContent", problem.getAnswerContent());
            // The current time is stamped on the passed object as well, so the caller sees the
            // same update_time that is stored.
            problem.setUpdateTime(System.currentTimeMillis());
            values.put("update_time", problem.getUpdateTime());
            // latestWrongAnswer is written only for an error state. For any other state, the
            // previously stored wrong answer stays in the row.
            if (problem.getAnswerSate() == Constant.ANSWER_ERROR) {
                values.put("latestWrongAnswer", problem.getLatestWrongAnswer());
            }
            update(problem, values);
        }
    }

    /**
     * Resets both counters but keeps answerSate. The match uses id and an optional packageId but
     * no problem set, so every row sharing the id in that package is reset.
     */
    public void removeFailedRecord(Problem problem){
        ContentValues values = new ContentValues();
        values.put("failedCount", 0);
        values.put("repeatCount", 0);
        List<String> paramArr = new ArrayList<String>();
        paramArr.add(problem.getId());
        String queryStr = "id = ? ";
        if (!TextUtils.isEmpty(problem.getPackageId())) {
            queryStr += " and packageId = ?";
            paramArr.add(problem.getPackageId());
        }
        db.update("problem", values, queryStr, paramArr.toArray(new String[paramArr.size()]));
    }
    public List<Problem> getAllProblems(){
        String sql = "select * from problem";
        return getAllProblemBySelect(sql, null);
    }
    public List<Problem> getAllErrorProblemsByPackageIds(String[] packageIds){
        // Grouping by id collapses problems that share an id across problem sets into one row
        // each. SQLite picks which row supplies the other columns.
        String sql = "select * from problem where packageId in("+UplusUtils.arrayToString(packageIds)+") and failedCount > 0 group by id";
        return getAllProblemBySelect(sql, null);
    }
    public List<Problem> getRecentlyProblems(long time,int phaseType,int subjectId){
        // "a.*" selects only the problem columns from the join, as getProblem needs. Rows are
        // limited to commitTime values later than time.
        String sql = "select a.* from ";
        sql += getZszdProblemSql(phaseType,subjectId);
        sql += " AND commitTime > " +time;
        LogUtil.d(TAG,"getRecentlyProblems sql:"+sql);
        return getAllProblemBySelect(sql, null);
    }
    /**
     * Builds a complete SELECT over the same join as getZszdProblemSql, without the problemType
     * exclusion.
     */
    private String getZszdProblemSql0(int phaseType,int subjectId) {
        String sql ="select a.* from problem a,problem_set b where ";
        sql += "a.uniqueId = b.id";
        sql +=" AND  b.packageId != 'zszd'";
        sql += " and answerSate != -1";
        sql += " and b.phase_id = " +phaseType;
        sql += " AND b.subject_id = " +subjectId;
        return sql;
    }
    /**
     * Returns only the table list and WHERE clause, starting with a space, so callers must prepend
     * "select ... from". Problems are joined to their set through uniqueId and must be answered.
     * Their set must match the phase and subject and must not belong to package 'zszd'. Problem
     * types 4 and 5 are excluded.
     */
    private String getZszdProblemSql(int phaseType,int subjectId) {
        String sql =" problem a,problem_set b where ";
        sql += "a.uniqueId = b.id";
        sql +=" AND  b.packageId != 'zszd'";
        sql += " and answerSate != -1";
        sql += " and b.phase_id = " +phaseType;
        sql += " AND b.subject_id = " +subjectId;
        sql +=" AND a.problemType != 4 AND  a.problemType != 5 ";
        return sql;
    }

    public void addProblemFavorite(Problem problem){
        // The creation time is in whole seconds since the epoch, not milliseconds.
        int createTime = (int)(System.currentTimeMillis() / 1000L);
        ContentValues values = new ContentValues();
        values.put("_id",problem.getId());
        values.put("package_id",problem.getPackageId());
        values.put("problem_set_id", problem.getProblemSetId());
        values.put("create_time",createTime);
        // replace performs INSERT OR REPLACE, so a conflict on the table's constraints overwrites
        // the existing favorite instead of failing.
        db.replace("problem_favorite",null,values);
    }
    public void deleteProblemFavorite(Problem problem){
        String whereClause = "_id = ? and package_id = ? and problem_set_id = ?";
        String[] whereArgs = {problem.getId(),problem.getPackageId(),problem.getProblemSetId()};
        db.delete("problem_favorite",whereClause,whereArgs);
    }

    public List<Problem> getFavoriteProblemsByPackageIds(String[] packageIds){
        // The package filter uses the favorite's package_id. Newest favorites come first, ordered
        // by create_time.
        String sql = "select problem.* from problem_favorite ,problem where "+SQL_UNION_FAVORITE_PROBLEM
                +" AND package_id in("+ UplusUtils.arrayToString(packageIds) +")";
        sql += " ORDER BY create_time DESC ";
        LogUtil.d(TAG,"getFavoriteProblemsByPackageIds sql="+sql);
        return getAllFavorProblemBySelect(sql,null);
    }
    public List<Problem> getAllFavoriteProblems(){
        // Returns every favorite with a matching problem row, in no specified order.
        String sql = "select problem.* from problem_favorite ,problem"
                +" where "+SQL_UNION_FAVORITE_PROBLEM;
        LogUtil.d(TAG,"getAllFavoriteProblems sql="+sql);
        return getAllFavorProblemBySelect(sql,null);
    }

    public List<Problem> getErrorProblemsByParams(String[] packageIds, Integer[] problemTypes) {
        String sql = "select * from problem where packageId in ("+ UplusUtils.arrayToString(packageIds)+")";
        sql += " and failedCount > 0";
        // problemTypes is optional; when null or empty, all types are kept. Otherwise the integers
        // are joined into the IN list, so {1,3} becomes "1,3".
        if (null!=problemTypes &&problemTypes.length!=0)
        sql += " and problemType in ("+TextUtils.join(",", problemTypes) +")";
        // Keeps one row per problem id, most recently updated first.
        sql += " group by id order by update_time desc;";
        return getAllProblemBySelect(sql,null);
    }

    public List<Problem> getFavorProblemsByParams(String[] packageIds, Integer[] problemTypes) {
        // Selecting * over both tables adds the favorite columns to each row. getProblem ignores
        // them because it reads columns by name.
        String sql ="select * from problem,problem_favorite where problem.packageId in ("+ UplusUtils.arrayToString(packageIds)+")";
        sql += " and "+SQL_UNION_FAVORITE_PROBLEM;
        if (null!=problemTypes &&problemTypes.length!=0)
            sql += " and problem.problemType in ("+TextUtils.join(",", problemTypes) +")";
        sql += " order by problem.update_time desc;";
        return getAllFavorProblemBySelect(sql,null);
    }
}

/*
 * Keeps exam point records in the exampoint_point_info table and maps each row to an ExamPointInfo
 * through getExamPointInfo. It offers lookups by id, by a list of ids, by caller-supplied SQL and
 * by keyword. insert works as an upsert keyed on examPointId: it looks the id up first, then
 * updates the existing row or inserts a new one.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.ExamPointInfo;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamPointInfoDao implements ColumnName.ExamPointInfoColumn {

    protected final String TAG = getClass().getSimpleName();
    private SQLiteDatabase db;

    public ExamPointInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The lookup comes first so that an existing exam point is updated in place with the same five
     * columns instead of being inserted again.
     */
    public void insert(ExamPointInfo examPointInfo) {
        ExamPointInfo oldExamPointInfo = getExamPointInfoById(examPointInfo
                .getExamPointId());
        ContentValues cvs = new ContentValues();
        cvs.put("examPointId", examPointInfo.getExamPointId());
        cvs.put("examPoint", examPointInfo.getExamPoint());
        cvs.put("categoryId", examPointInfo.getCategoryId());
        cvs.put("categoryName", examPointInfo.getCategoryName());
        cvs.put("visible", examPointInfo.getVisible());
        if (oldExamPointInfo != null) {
            update(examPointInfo.getExamPointId(), cvs);
            return;
        }
        db.insert("exampoint_point_info", null, cvs);
    }

    /**
     * Upserts one record at a time without a transaction, so a failure partway through leaves the
     * earlier records saved. A null array throws NullPointerException in the for-each.
     */
    public void insert(ExamPointInfo[] examPointInfos) {
        for (ExamPointInfo info : examPointInfos) {
            insert(info);
        }
    }

    public void delete(String paraExamPointId) {
        db.delete("exampoint_point_info", "examPointId = ?",
                new String[] { paraExamPointId });
    }

    public void update(String paraExamPointId, ContentValues cvs) {
        db.update("exampoint_point_info", cvs, "examPointId = ?",
                new String[] { paraExamPointId });
    }

    /**
     * Returns the first row for the id, or null when none exists; the loop breaks after one row.
     */
    public ExamPointInfo getExamPointInfoById(String paraExamPointId) {
        ExamPointInfo result = null;
        String querySql = "SELECT * FROM exampoint_point_info WHERE examPointId = ?";
        Cursor cursor = db
                .rawQuery(querySql, new String[] { paraExamPointId });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = getExamPointInfo(cursor);
                break;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Runs any SELECT whose columns include those read by getExamPointInfo. params bind to the ?
     * placeholders in order and may be null when the SQL has none.
     */
    public List<ExamPointInfo> getAllExamPointInfoBySelect(String sql,
            String[] params) {
        List<ExamPointInfo> result = new ArrayList<ExamPointInfo>();
        Cursor cursor = db.rawQuery(sql, params);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                result.add(getExamPointInfo(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A null or empty id array returns an empty list without running a query. The ids are not
     * bound as parameters: the text from UplusUtils.arrayToString goes straight inside IN (...),
     * so it must form a valid SQL value list.
     */
    public List<ExamPointInfo> getAllExamPointInfoByIds(
            String[] paraExamPointIds) {
        if (null == paraExamPointIds || paraExamPointIds.length == 0) {
            return new ArrayList<ExamPointInfo>();
        }
        String sql = "SELECT * FROM exampoint_point_info WHERE examPointId IN ("
                + UplusUtils.arrayToString(paraExamPointIds) + ")";
        return getAllExamPointInfoBySelect(sql, null);
    }

    /**
     * visible is read as an int; getExamPointCursor treats 1 as visible.
     */
    public ExamPointInfo getExamPointInfo(Cursor cursor) {
        ExamPointInfo examPointInfo = new ExamPointInfo();
        examPointInfo.setExamPointId(cursor.getString(cursor
                .getColumnIndex("examPointId")));
        examPointInfo.setExamPoint(cursor.getString(cursor
                .getColumnIndex("examPoint")));
        examPointInfo.setCategoryId(cursor.getString(cursor
                .getColumnIndex("categoryId")));
        examPointInfo.setCategoryName(cursor.getString(cursor
                .getColumnIndex("categoryName")));
        examPointInfo
                .setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
        return examPointInfo;
    }

    public List<ExamPointInfo> getAllExamPointInfos() {
        List<ExamPointInfo> allExamPointInfo = new ArrayList<ExamPointInfo>();
        String sql = "SELECT * FROM exampoint_point_info";
        Cursor cursor = db.rawQuery(sql, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                allExamPointInfo.add(getExamPointInfo(cursor));
            }
            cursor.close();
        }
        return allExamPointInfo;
    }

    /**
     * Returns an open cursor that the caller must close. examPointId is aliased to _id because
     * Android's CursorAdapter needs a column of that name. The keyword is bound and wrapped in %
     * on both sides, so it matches anywhere in examPoint, and a null keyword becomes the text null
     * through String.valueOf. Only a positive subjectId adds a subject filter.
     */
    public Cursor getExamPointCursor(String paraKeyword, int subjectId) {
        String sql = "SELECT examPointId AS _id,examPoint FROM exampoint_point_info WHERE "
                + "visible = 1 AND examPoint like ('%' || ? || '%')";
        if(subjectId > 0) {
            sql += " AND subjectId = " + subjectId;
        }
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(paraKeyword) });
        return cursor;
    }
}

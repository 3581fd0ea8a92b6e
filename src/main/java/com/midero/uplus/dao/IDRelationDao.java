/*
 * Stores id_relation rows that tie an id, its name and an idType to a problem set, and reads them
 * back as IDRelation objects. insert adds a row only when no row with the same id and problemSetId
 * exists, so existing entries are never overwritten. The lookups differ in which row wins when
 * several match: some keep the first row, others read to the end and keep the last.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.midero.uplus.model.IDRelation;
import com.midero.uplus.model.ProblemSet;

import java.util.List;

public class IDRelationDao implements ColumnName.IDRelationColumn {

    private SQLiteDatabase db;

    public IDRelationDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * An existing row for the same id and problem set is left as it is, even if its name or idType
     * differ.
     */
    public void insert(IDRelation idRelation) {
        IDRelation oldIDRelation = getIDRelation(idRelation.id, idRelation.problemSetId);
        if (oldIDRelation == null) {
            ContentValues cvs = new ContentValues();
            cvs.put("id", idRelation.id);
            cvs.put("name", idRelation.name);
            cvs.put("idType", idRelation.idType);
            cvs.put("problemSetId", idRelation.problemSetId);
            db.insert("id_relation", null, cvs);
        }
    }

    /**
     * Each item is checked and inserted on its own, without a transaction.
     */
    public void insert(List<IDRelation> idRelations) {
        for (IDRelation idRelation : idRelations) {
            insert(idRelation);
        }
    }

    /**
     * Reads every matching row and returns the last one, or null when none match.
     */
    public IDRelation getIDRelation(String keyId, String problemSetId) {
        String sql = "select * from id_relation where id = ? and problemSetId = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { keyId, problemSetId });
        IDRelation idRelation = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                idRelation = getIDRelation(cursor);
            }
            cursor.close();
        }
        return idRelation;
    }

    /**
     * Stops at the first row for the id across all problem sets, whereas getIdRelationById keeps
     * the last.
     */
    public IDRelation getFirstIdRelationById(String keyId) {
        String sql = "select * from id_relation where id = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { keyId });
        IDRelation idRelation = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                idRelation = getIDRelation(cursor);
            }
            cursor.close();
        }
        return idRelation;
    }

    private IDRelation getIDRelation(Cursor cursor) {
        IDRelation idRelation = new IDRelation();
        idRelation.id = cursor.getString(cursor.getColumnIndex("id"));
        idRelation.name = cursor.getString(cursor.getColumnIndex("name"));
        idRelation.idType = cursor.getInt(cursor.getColumnIndex("idType"));
        idRelation.problemSetId = cursor.getString(cursor.getColumnIndex("problemSetId"));
        return idRelation;
    }

    /**
     * Returns the last row with idType 2 for the problem set, or null.
     */
    public IDRelation getSectionRelation(ProblemSet problemSet) {
        String sql = "select * from id_relation where problemSetId = ?  and idType = 2";

        Cursor cursor = db.rawQuery(sql, new String[] { problemSet.getId() });
        IDRelation idRelation = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                idRelation = getIDRelation(cursor);
            }
            cursor.close();
        }
        return idRelation;
    }

    public IDRelation getIdRelationById(String id) {
        String sql = "select * from id_relation where id = ? ";

        Cursor cursor = db.rawQuery(sql, new String[] { id });
        IDRelation idRelation = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                idRelation = getIDRelation(cursor);
            }
            cursor.close();
        }
        return idRelation;
    }

    /**
     * Keys the result by idType and skips rows whose idType is -1. If two rows share an idType,
     * the later row replaces the earlier one in the SparseArray.
     */
    public SparseArray<IDRelation> getParentRelation(ProblemSet problemSet) {

        String sql = "select * from id_relation where problemSetId = ? and idType <> -1";

        SparseArray<IDRelation> idRelations = new SparseArray<IDRelation>();
        Cursor cursor = db.rawQuery(sql, new String[] { problemSet.getId() });
        if (cursor != null) {
            while (cursor.moveToNext()) {
                IDRelation idRelation = getIDRelation(cursor);
                idRelations.put(idRelation.idType, idRelation);
            }
            cursor.close();
        }
        return idRelations;
    }

    /**
     * Returns the id column of the first row with idType 1 for the problem set, or null.
     */
    public String getChapterIdByProblemSetId(String problemSetId) {
        String sql = "select id from id_relation where problemSetId = ? and idType = 1";

        Cursor cursor = db.rawQuery(sql, new String[] { problemSetId });
        String chapterId = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                chapterId = cursor.getString(0);
            }
            cursor.close();
        }
        return chapterId;
    }

    /**
     * Removes every relation of the problem set, whatever its idType.
     */
    public void deleteByProblemsetId(String problemsetId) {
        db.delete("id_relation", "problemSetId = ?", new String[] { problemsetId });
    }
}

/*
 * Reads and writes rows of the commidity table in the SQLite database handed to the constructor,
 * converting each row to and from a Commidity object through one column mapping used in both
 * directions. Inserts act as upserts, so an existing comId is updated in place instead of
 * duplicated. Lookups build SQL with ? placeholders for caller values and feed it through one
 * cursor-reading method. The paged catalogue query and the recommendation query first assemble
 * filters, ordering and limits.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.Commidity;
import com.midero.uplus.model.PackageCategoryType;

import java.util.ArrayList;
import java.util.List;

public class CommidityDao implements ColumnName.CommidityColumn {
    /**
     * Connection used by every method here except the paged query, which asks DaoManager for a
     * fresh DAO on the common database.
     */
    private SQLiteDatabase db;

    public CommidityDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 商品操作
     */

    public void insert(Commidity commidity) {
        // Upsert: when a row with this comId exists, its other columns are overwritten, and comId
        // is dropped from the values because it only serves as the key in the WHERE clause.
        // Otherwise a new row is inserted, so calling this twice with one id leaves one row.
        Commidity _commidity = getCommidityById(commidity.getCommidityId());
        if (_commidity != null) {
            ContentValues cv = getContentValues(commidity);
            cv.remove("comId");
            update(commidity.getCommidityId(), cv);
        } else
            db.insert("commidity", null, getContentValues(commidity));
    }

    /**
     * Builds the column map shared by insert and update; its keys are the same columns
     * getCommidity reads back.
     */
    private ContentValues getContentValues(Commidity commidity) {
        ContentValues values = new ContentValues();
        values.put("comId", commidity.getCommidityId());
        values.put("name", commidity.getName());
        values.put("resId", commidity.getResId());
        values.put("relationId", commidity.getRelationId());
        values.put("subject", commidity.getSubject());
        values.put("gradeLevel", commidity.getGradelevel());
        // Type codes 10 and 20 are rewritten before storage: type 10 is stored as 926, type 20 as
        // 925, and any other value is stored unchanged. Reading the row back yields the stored
        // code, not the original 10 or 20.
        int type = commidity.getType();
        if (type == 10) {
            type = 926;
        }else if(type==20){
            type = 925;
        }
        values.put("type", type);
        values.put("fascicule", commidity.getFascicule());
        values.put("publisher", commidity.getPublisher());
        values.put("coverLocation", commidity.getCover());
        values.put("size", commidity.getSize());
        values.put("count", commidity.getCount());
        values.put("resourceLocation", commidity.getResourceLocation());
        values.put("area", commidity.getArea());
        values.put("year", commidity.getYear());
        values.put("version", commidity.getVersion());
        values.put("descriptionId", commidity.getDescriptionId());
        values.put("recommendation", commidity.getRecommendation());
        values.put("releaseTime", commidity.getReleaseTime());
        values.put("price", commidity.getPrice());
        values.put("status", commidity.getStatus());
        values.put("recommendationOrder",
                commidity.getRecommendationOrder());
        values.put("subjectId", commidity.getSubjectId());
        values.put("publisherId", commidity.getPublisherId());
        values.put("fasciculeId", commidity.getFasciculeId());
        values.put("gradeId", commidity.getGradeId());
        values.put("publisherOrder", commidity.getPublisherOrder());
        return values;
    }

    /**
     * Upserts each element in order, one lookup and one write per element; it opens no transaction
     * itself, so a caller wanting a single commit must wrap it in a transaction on the same
     * database.
     */
    public void insert(Commidity[] commidity) {
        for (int i = 0; i < commidity.length; i++) {
            insert(commidity[i]);
        }
    }

    /**
     * Removes every row whose comId equals id; an id with no row deletes nothing.
     */
    public void delete(String id) {
        db.delete("commidity", "comId = ?", new String[] {id});
    }

    /**
     * Overwrites all mapped columns of the row keyed by the object's id, including the 10/20 type
     * rewrite; unlike insert it never creates a row when none matches.
     */
    public void update(Commidity commidity) {
        ContentValues cv = getContentValues(commidity);
        cv.remove("comId");
        update(commidity.getCommidityId(), cv);
    }

    /**
     * 商品操作
     */
    public void update(String id, ContentValues cv) {
        // Only the columns present in cv change, on every row whose comId equals id.
        db.update("commidity", cv, "comId = ?", new String[] {id});
    }

    /**
     * Returns the first matching row as a Commidity, or null when the id has no row.
     */
    public Commidity getCommidityById(String paraCommidityId) {
        Commidity commidity = null;
        String querySql = "SELECT * FROM commidity WHERE comId = ?";
        Cursor cursor = db.rawQuery(querySql, new String[] {paraCommidityId});
        if (cursor != null) {
            // The break stops after the first row, so if one comId appears more than once only the
            // first row SQLite returns is used.
            while (cursor.moveToNext()) {
                commidity = getCommidity(cursor);
                break;
            }
            cursor.close();
        }
        return commidity;
    }

    // select sql 中使用动态参数
    public List<Commidity> getAllCommidityBySelect(String sql,
                                                   String[] selectionArgs) {
        List<Commidity> list = new ArrayList<Commidity>();
        // Runs any caller-supplied SELECT; selectionArgs bind to its ? placeholders in order, and
        // the result set must carry the columns getCommidity reads.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Commidity commidity = getCommidity(cursor);
                list.add(commidity);
            }
            // No matching rows gives an empty list, never null.
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the cursor's current row by column name, so the column order of the query does not
     * matter.
     */
    private Commidity getCommidity(Cursor cursor) {
        Commidity commidity = new Commidity();
        commidity.setCommidityId(cursor.getString(cursor
                .getColumnIndex("comId")));
        commidity.setName(cursor.getString(cursor.getColumnIndex("name")));
        commidity.setResId(cursor.getString(cursor
                .getColumnIndex("resId")));
        commidity.setRelationId(cursor.getString(cursor
                .getColumnIndex("relationId")));
        commidity.setSubject(cursor.getString(cursor
                .getColumnIndex("subject")));
        commidity.setGradelevel(cursor.getString(cursor
                .getColumnIndex("gradeLevel")));
        commidity.setType(cursor.getInt(cursor.getColumnIndex("type")));
        commidity.setFascicule(cursor.getString(cursor
                .getColumnIndex("fascicule")));
        commidity.setPublisher(cursor.getString(cursor
                .getColumnIndex("publisher")));
        commidity.setCover(cursor.getString(cursor
                .getColumnIndex("coverLocation")));
        // Only size uses getColumnIndexOrThrow, which throws IllegalArgumentException if the
        // result set lacks that column.
        commidity.setSize(cursor.getLong(cursor
                .getColumnIndexOrThrow("size")));
        commidity.setCount(cursor.getInt(cursor
                .getColumnIndex("count")));
        commidity.setResourceLocation(cursor.getString(cursor
                .getColumnIndex("resourceLocation")));
        commidity.setArea(cursor.getString(cursor
                .getColumnIndex("area")));
        commidity.setYear(cursor.getInt(cursor
                .getColumnIndex("year")));
        commidity.setVersion(cursor.getString(cursor
                .getColumnIndex("version")));
        commidity.setDescriptionId(cursor.getString(cursor.getColumnIndex("descriptionId")));
        commidity.setRecommendation(cursor.getInt(cursor.getColumnIndex("recommendation")));
        commidity.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
        commidity.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        commidity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        commidity.setRecommendationOrder(cursor.getInt(cursor.getColumnIndex("recommendationOrder")));
        commidity.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectId")));
        commidity.setGradeId(cursor.getInt(cursor.getColumnIndex("gradeId")));
        commidity.setFasciculeId(cursor.getInt(cursor.getColumnIndex("fasciculeId")));
        commidity.setPublisherId(cursor.getInt(cursor.getColumnIndex("publisherId")));
        commidity.setPublisherOrder(cursor.getInt(cursor.getColumnIndex("publisherOrder")));
        return commidity;
    }

    /**
     * Uses one ? per id: three ids give comId IN (?,?,?), while a null array gives an empty
     * placeholder list and no bound arguments. Result order is whatever SQLite returns, not the
     * order of ids.
     */
    public List<Commidity> getAllCommidityByIds(String[] ids) {
        String sql = "SELECT * FROM commidity WHERE comId"
                + " IN (" + placeholders(ids == null ? 0 : ids.length) + ")";
        return getAllCommidityBySelect(sql, ids);
    }

    /**
     * Returns count question marks separated by commas: 3 gives ?,?,? and 0 or less gives an empty
     * string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Loads the whole table with no ordering or limit.
     */
    public List<Commidity> getAllCommidities() {
        List<Commidity> allCommidity = new ArrayList<Commidity>();
        String sql = "SELECT * FROM commidity";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allCommidity.add(getCommidity(cursor));
            }
            cursor.close();
        }
        return allCommidity;
    }

    /**
     * Returns page pagePos, counting from 1, of up to 20 rows; each null string argument drops its
     * filter, and dataType picks which package types are listed and which filters apply.
     */
    public List<Commidity> getOnePageOfCommidityInfo(String subjectStr,
                                                     String publisherStr, String gradeStr, String fasciculeStr,
                                                     String areaStr, String yearStr, int pagePos,int dataType) {
        String sort = "";
        StringBuffer sb = new StringBuffer();
        List<String> selection = new ArrayList<String>();
        List<String> selectionArgs = new ArrayList<String>();
        if (subjectStr != null) {
            selection.add("subject=?");
            selectionArgs.add(subjectStr);
        }
        Integer[] types = null;
        // Any dataType other than 0 or 1 lists REAL_PAPER_PACKAGE and
        // ENTRANCE_EXAMINATION_PACKAGE, sorts type descending and filters by area and year;
        // publisher, grade and fascicule are ignored on this branch.
        if (dataType != 0 && dataType != 1) {
            sort = " desc";
            types = new Integer[] {PackageCategoryType.REAL_PAPER_PACKAGE, PackageCategoryType.ENTRANCE_EXAMINATION_PACKAGE};
            if (areaStr != null) {
                selection.add("area=?");
                selectionArgs.add(areaStr);
            }
            if (yearStr != null) {
                selection.add("year=?");
                selectionArgs.add(yearStr);
            }
        } else {
            // dataType 0 lists EXERCISE_PACKAGE and 1 lists UNIT_EXAMINATION_PACKAGE and
            // TERM_EXAMINATION_PACKAGE; area and year are ignored on this branch.
            if (dataType == 0) {
                types = new Integer[] {PackageCategoryType.EXERCISE_PACKAGE};
            } else if (dataType == 1) {
                types = new Integer[] {PackageCategoryType.UNIT_EXAMINATION_PACKAGE,
                        PackageCategoryType.TERM_EXAMINATION_PACKAGE};
            }
            if (publisherStr != null) {
                // A publisher filter also admits rows whose publisher is
                // Constant.PublisherName.Exam_Point_Name, giving publisher in (?,?) bound to that
                // name and then publisherStr.
                String[] temp = new String[]{Constant.PublisherName.Exam_Point_Name, publisherStr};
                selection.add("publisher in (" + placeholders(temp.length) + ")");
                for (String value : temp) {
                    selectionArgs.add(value);
                }
            }
            if (gradeStr != null) {
                selection.add("gradeLevel=?");
                selectionArgs.add(gradeStr);
            }
            if (fasciculeStr != null) {
                selection.add("fascicule=?");
                selectionArgs.add(fasciculeStr);
            }
        }
        // The type list comes from integer constants chosen above, so it is written into the SQL
        // text rather than bound; both branches set types, so this clause and the WHERE are always
        // present.
        selection.add("type in("
                + TextUtils.join(",", types) + ")");
        sb.append("select * from ");
        sb.append("commidity");
        if (selection.size() > 0) {
            sb.append(" where ");
            // Clauses are joined with and in the order they were added, which is the same order as
            // selectionArgs.
            for (int i = 0; i < selection.size(); i++) {
                sb.append(selection.get(i));
                if (i + 1 < selection.size()) {
                    sb.append(" ").append("and").append(" ");
                }
            }
        }
        // Sorts by publisherOrder, gradeId, type (descending only on the exam-paper branch),
        // fasciculeId, releaseTime, area, then year descending.
        sb.append("order by publisherOrder,"
                + "gradeId,type" + sort + ","
                + "fasciculeId,releaseTime,"
                + "area,year desc");
        sb.append(" limit " + 20);
        // Page 1 gives offset 0 and page 3 gives offset 40.
        int offset = (pagePos - 1) * 20;
        sb.append(" offset " + offset);

        // Runs through DaoManager's CommidityDao on the common database, not through this
        // instance's db.
        return DaoManager.getInstance().getCommidityDao()
                .getAllCommidityBySelect(sb.toString(),
                        selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * Returns the first row whose relationId equals relId, or null when none matches; among
     * several matches SQLite decides which comes first.
     */
    public Commidity getCommidityByRelId(String relId) {
        String sql = "SELECT * FROM commidity WHERE relationId"
                + " = ?";
        List<Commidity> commList = getAllCommidityBySelect(sql,
                new String[] {relId});
        Commidity _comm = null;
        if (commList != null && commList.size() > 0) {
            _comm = commList.get(0);
        }
        return _comm;
    }

    /**
     * Returns at most 4 rows whose type is in type and whose gradeLevel is in gradelevel. The type
     * values are joined into the SQL text, while grade levels are bound one per placeholder.
     */
    public List<Commidity> getRecomendCommidities(Integer[] type, String[] gradelevel, boolean typeSort) {
        String sql = "select * from commidity where type"
                + " in (" + TextUtils.join(",", type) + ") and "
                + "gradeLevel"
                + " in (" + placeholders(gradelevel == null ? 0 : gradelevel.length) + ")";
        // Higher recommendation values come first, then higher recommendationOrder; typeSort true
        // makes type descending, for example placing 926 before 925.
        sql += " order by recommendation desc" + ","
                + "recommendationOrder desc" + ","
                + "publisherOrder," + "type"
                + (typeSort ? " desc" : "") + "," + "gradeId,"
                + "fasciculeId," + "releaseTime,"
                + "area," + "year desc";
        sql += " limit " + 4;
        return getAllCommidityBySelect(sql, gradelevel);
    }

}

/*
 * Persists favorited operation actions per study phase in the operation_action table. add writes a
 * full row stamped with the current server time in seconds as favor_time. delete and isFavor match
 * on the pair of activity id and phase id. getFavorOperationAction reads a phase's rows back
 * newest first through cusor2Object. All methods share the database handle passed to the
 * constructor, and none of them closes it.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midero.uplus.model.OperationAction;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ServerTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OperationActionDao {
    private static final String TAG = OperationActionDao.class.getSimpleName();
    private SQLiteDatabase db;

    public OperationActionDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<OperationAction> getFavorOperationAction(int phaseId) {
        String selection = "phase_id = ?";
        String[] selectionArgs = new String[] { phaseId + "" };

        // Newest favorites come first, because favor_time is rewritten on every add.
        String orderBy = "favor_time DESC ";
        Cursor cursor = db.query(
                "operation_action", null, selection, selectionArgs, null, null, orderBy);
        // The count only sizes the list up front; the loop fills it row by row.
        int count = cursor.getCount();
        List<OperationAction> actions = new ArrayList<OperationAction>(count);
        OperationAction action;
        while (cursor.moveToNext()) {
            action = OperationActionDao.cusor2Object(cursor);
            actions.add(action);
        }
        cursor.close();
        LogUtil.d(TAG, "getFavorOperationAction actions:" + actions);
        return actions;
    }

    /**
     * replace inserts the row, and where that breaks a unique constraint SQLite deletes the
     * conflicting row first. Given such a constraint, re-adding a favorite refreshes its
     * favor_time and moves it to the top of getFavorOperationAction.
     */
    public void add(OperationAction action, int phaseId) {
        db.replace("operation_action", null,
                getContentValues(action, phaseId));
    }

    public void delete(OperationAction action, int phaseId) {
        // phaseId travels as a string bind argument; for phaseId 3 the arguments are {activityId,
        // "3"}.
        String whereClause = "activity_id = ? AND phase_id = ?";
        String[] whereArgs = new String[] { action.getActivityId(),
                phaseId + "" };
        db.delete("operation_action", whereClause, whereArgs);
    }

    public boolean isFavor(OperationAction action, int phaseId) {

        String selection = "activity_id = ? AND phase_id = ?";
        String[] selectionArgs = new String[] { action.getActivityId(),
                phaseId + "" };
        // Only activity_id is fetched, since only the row count matters.
        String[] columns = new String[] { "activity_id" };
        Cursor cursor = db.query(
                "operation_action", columns, selection,
                selectionArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    private ContentValues getContentValues(OperationAction action, int phaseId) {
        // The server time is read once per call, so each add stamps the moment that row was
        // written.
        int updateTime = ServerTimeUtils.getServerTimeInSecond();
        ContentValues values = new ContentValues();
        values.put("activity_id",
                action.getActivityId());
        values.put("phase_id", phaseId);
        values.put("favor_time", updateTime);

        values.put("activity_name",
                action.getActivityName());
        values.put("activity_type",
                action.getActivityType());
        values.put("template_type",
                action.getTemplateType());
        values.put("client_banner",
                action.getClientBanner());
        values.put("link_address",
                action.getLinkAddress());
        values.put("share_pic",
                action.getSharePic());
        values.put("share_word",
                action.getShareWord());
        return values;
    }

    /**
     * Static so other readers can map operation_action rows. Every column is looked up by name, so
     * the cursor must include all eight mapped columns; phase_id and favor_time are not copied
     * into the object.
     */
    public static OperationAction cusor2Object(Cursor cursor) {
        OperationAction action = new OperationAction();
        action.setActivityId(cursor.getString(cursor
                .getColumnIndex("activity_id")));
        action.setActivityName(cursor.getString(cursor
                .getColumnIndex("activity_name")));
        action.setActivityType(cursor.getInt(cursor
                .getColumnIndex("activity_type")));
        action.setTemplateType(cursor.getInt(cursor
                .getColumnIndex("template_type")));
        action.setClientBanner(cursor
                .getString(cursor
                        .getColumnIndex("client_banner")));
        action.setLinkAddress(cursor
                .getString(cursor
                        .getColumnIndex("link_address")));
        action.setSharePic(cursor.getString(cursor
                .getColumnIndex("share_pic")));
        action.setShareWord(cursor.getString(cursor
                .getColumnIndex("share_word")));
        return action;
    }
}

/*
 * Stores ResDownloadInfo records in the SQLite table resource, one row per id, and rebuilds them
 * from query rows. Writes go through createContentValues, which flattens child resources into a
 * comma-separated column. Reads go through getResource, which follows those ids with a further
 * query, so loading one row can load a whole tree of children. A record saved with the running
 * download status is returned as waiting.
 */
package com.midero.uplus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midero.uplus.model.ResDownloadInfo;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

public class ResDownloadInfoDao implements ColumnName.ResDownloadInfoColumn {
	private SQLiteDatabase db;

	public ResDownloadInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Inserts only when no row with this id exists. A duplicate id is ignored silently, so changes
	 * to an existing record must go through update.
	 */
	public void insert(ResDownloadInfo resource) {
		ResDownloadInfo oldResource = this.getResourceById(resource.getId());
		if (oldResource == null) {
			ContentValues values = createContentValues(resource);
			db.insert("resource", null, values);
		}
	}

	public void delete(String id) {
		db.delete("resource", "id = ?", new String[] { id });
	}

	/**
	 * Rewrites every column from the model. child_resource_ids is only put when children exist, so
	 * updating a record whose child list is now null or empty leaves the stored ids unchanged.
	 */
	public void update(ResDownloadInfo resource) {
		ContentValues values = createContentValues(resource);
		updateResource(resource.getId(), values);
	}

	private ContentValues createContentValues(ResDownloadInfo resource) {
		ContentValues values = new ContentValues();
		values.put("id", resource.getId());
		values.put("resource_name", resource.getResourceName());
		values.put("description", resource.getDescription());
		values.put("resource_url", resource.getResourceUrl());
		values.put("resource_size", resource.getResourceSize());
		values.put("resource_type", resource.getResourceType());
		values.put("status", resource.getStatus());
		values.put("price", resource.getPrice());
		values.put("new_or_old", resource.getNewOrOld());

		// Children are joined by the string form of each element, so two children give a value
		// such as "x,y". getResource splits this back on commas and queries those ids.
		if (resource.getChildResources() != null
				&& !resource.getChildResources().isEmpty()) {
			values.put("child_resource_ids",
					TextUtils.join(",", resource.getChildResources()));
		}

		values.put("file_dir", resource.getFileDir());
		values.put("file_name", resource.getFileName());
		values.put("needUpdate", resource.getNeedUpdate());
		return values;
	}

	/**
	 * 根据id查询资源
	 */
	public synchronized ResDownloadInfo getResourceById(String keyId) {
		ResDownloadInfo resource = null;
		if (keyId == null)
			return null;
		String querySql = "SELECT * FROM resource where id= ?";
		Cursor cursor = db.rawQuery(querySql, new String[] { keyId });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				resource = getResource(cursor);
			}
			cursor.close();
		}
		return resource;
	}

	/**
	 * 更新资源状态，新旧
	 */
	public void updateResourceNewOrOld(String id, int flag) {
		ContentValues values = new ContentValues();
		values.put("new_or_old", flag);
		updateResource(id, values);
	}

	/**
	 * Updates only the columns present in values, so a caller can change a single field, as
	 * updateResourceNewOrOld does.
	 */
	public void updateResource(String id, ContentValues values) {
		db.update("resource", values, "id = ?", new String[] { id });
	}

	/**
	 * The id list is appended to the SQL text in the form produced by UplusUtils.arrayToString
	 * rather than bound as arguments.
	 */
	public List<ResDownloadInfo> getResourcesByIds(String[] ids) {
		String sql = "SELECT * FROM resource where id in "
				+ UplusUtils.arrayToString(ids);
		Cursor cursor = db.rawQuery(sql, null);
		return getResourcesByCursor(cursor);
	}

	public List<ResDownloadInfo> getAllResources() {
		String sql = "SELECT * FROM resource";
		Cursor cursor = db.rawQuery(sql, null);
		List<ResDownloadInfo> list = getResourcesByCursor(cursor);
		return list;
	}

	/**
	 * Reads every row and closes the cursor. Returns an empty list when the cursor is null or has
	 * no rows.
	 */
	private List<ResDownloadInfo> getResourcesByCursor(Cursor cursor) {
		List<ResDownloadInfo> resourceList = new ArrayList<ResDownloadInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				resourceList.add(getResource(cursor));
			}
			cursor.close();
		}
		return resourceList;
	}

	private ResDownloadInfo getResource(Cursor cursor) {
		ResDownloadInfo resource = new ResDownloadInfo();
		resource.setId(cursor.getString(cursor.getColumnIndex("id")));
		resource.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		resource.setResourceName(cursor.getString(cursor
				.getColumnIndex("resource_name")));
		resource.setResourceType(cursor.getInt(cursor
				.getColumnIndex("resource_type")));
		resource.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		resource.setResourceUrl(cursor.getString(cursor
				.getColumnIndex("resource_url")));
		resource.setFileDir(cursor.getString(cursor.getColumnIndex("file_dir")));
		resource.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
		resource.setPrice(cursor.getFloat(cursor.getColumnIndex("price")));
		resource.setResourceSize(cursor.getLong(cursor
				.getColumnIndex("resource_size")));
		resource.setNewOrOld(cursor.getInt(cursor.getColumnIndex("new_or_old")));
		resource.setNeedUpdate(cursor.getInt(cursor.getColumnIndex("needUpdate")));

		// For example a stored value "a,b" becomes the ids a and b. Each child is built by this
		// same method, so its own children are loaded too.
		String idsStr = cursor.getString(cursor
				.getColumnIndex("child_resource_ids"));
		if (!TextUtils.isEmpty(idsStr)) {
			List<ResDownloadInfo> childResources = getResourcesByIds(TextUtils
					.split(idsStr, ","));
			resource.setChildResources(childResources);
		}

		// A record stored as running is handed out as waiting, so the running state never survives
		// a reload.
		if (resource.getStatus() == Constant.DOWNLOAD_RUN) {
			resource.setStatus(Constant.DOWNLOAD_WAIT);
		}

		return resource;
	}
	
	/**
	 * 获取需要更新的资源。
	 */
	public List<ResDownloadInfo> getNeedUpdateRes(){
		String sql = "SELECT * FROM resource WHERE needUpdate=1 AND status=1";
		Cursor c = this.db.rawQuery(sql, null);
		return this.getResourcesByCursor(c);
	}
}

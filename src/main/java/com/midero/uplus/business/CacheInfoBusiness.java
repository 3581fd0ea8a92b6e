/*
 * Keeps CacheInfo records, keyed by id plus difficulty type, through the CacheInfoDao from
 * DaoManager. It can create a record or change its state, set progress and state together, read a
 * record, and delete records singly or for all children of a package.
 */
package com.midero.uplus.business;

import android.content.ContentValues;

import com.midero.uplus.dao.CacheInfo;
import com.midero.uplus.dao.CacheInfoDao;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.model.UPlusNode;

public class CacheInfoBusiness {
	public void addCacheInfo(String id, int difficultyType) {
		// The state defaults to 0 when none is given.
		addCacheInfo(id, difficultyType, 0);
	}

	public void addCacheInfo(String id, int difficultyType, int state) {
		CacheInfoDao cacheDao = DaoManager.getInstance().getCacheInfoDao();
		// The lookup runs before the user transaction starts, and only the insert or update runs
		// inside it.
		CacheInfo cacheInfo = cacheDao.getCacheInfoById(id, difficultyType);

		DaoManager.getInstance().startUserTransaction();
		if (cacheInfo == null) {
			// A new record starts with progress 0 and an empty description. An existing record
			// only has its state replaced and keeps its progress.
			cacheInfo = new CacheInfo();
			cacheInfo.setId(id);
			cacheInfo.setState(state);
			cacheInfo.setProgress(0);
			cacheInfo.setDescription("");
			cacheInfo.setDifficultyType(difficultyType);
			cacheDao.insert(cacheInfo);
		} else {
			cacheInfo.setState(state);
			cacheDao.update(cacheInfo);
		}

		DaoManager.getInstance().commitUser();
		DaoManager.getInstance().endUserTransaction();

	}

	public void updateCacheInfo(CacheInfo cache) {
		if (cache != null) {
			CacheInfoDao cacheDao = DaoManager.getInstance().getCacheInfoDao();
			cacheDao.update(cache);
		}
	}

	public void updateCacheInfo(String id, int diffculty,
			int process, int state) {
		CacheInfoDao cacheDao = DaoManager.getInstance().getCacheInfoDao();
		// Writes only the progress and state columns of the row matched by id and difficulty,
		// without loading the record first.
		cacheDao.update(id, diffculty,
				getContentValues(process, state));
	}

	private ContentValues getContentValues(int process, int state) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("progress", process);
		contentValues.put("state", state);
		return contentValues;
	}

	public CacheInfo getCacheInfoById(String id, int difficultyType) {
		return DaoManager.getInstance().getCacheInfoDao()
				.getCacheInfoById(id, difficultyType);
	}

	public void cancelCacheInfo(String id, int difficulty) {
		DaoManager.getInstance().getCacheInfoDao().delete(id, difficulty);
	}

	public void removeCacheInfos(ProblemPackage problemPackage) {
		if (problemPackage != null && problemPackage.getChildNodes() != null) {
			for (UPlusNode childNode : problemPackage.getChildNodes()) {
				// Deletes both the BASIC_TYPE and HARD_TYPE records for each child node. A null
				// package or a null child list does nothing.
				cancelCacheInfo(childNode.getId(), Constant.DifficultyType.BASIC_TYPE);
				cancelCacheInfo(childNode.getId(), Constant.DifficultyType.HARD_TYPE);
			}
		}
	}
}

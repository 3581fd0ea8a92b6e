/*
 * Holds the current user's UserInfo as a single shared instance. It is loaded on first use from
 * the user DAO, using the id stored in PreferStore, and can be replaced, cleared or announced as a
 * phase change.
 */
package com.midero.uplus.service;

import android.text.TextUtils;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.UserInfoDao;
import com.midero.uplus.event.PhaseChangeEvent;
import com.midero.uplus.model.UserInfo;

import de.greenrobot.event.EventBus;

public class UserInfoManager implements IManager {
	private static UserInfoManager userInfoManager = new UserInfoManager();
	private UserInfo userInfo;

	private UserInfoManager() {

	}

	public static UserInfoManager getInstance() {
		return userInfoManager;
	}
	/**
	 * Loads at most once per cache; an empty stored id leaves the result null, and the load is
	 * retried on the next call.
	 */
	public synchronized UserInfo getCurrentUserInfo() {
		if(userInfo == null) {
			String currentUserId = getCurrentUserId();
			if(!TextUtils.isEmpty(currentUserId)) {
				UserInfoDao infoDao = DaoManager.getInstance().getUserDao();
				userInfo = infoDao.getUserInfo(getCurrentUserId());
			}
		}
		return userInfo;
	}

	/**
	 * Reads the stored id each time instead of caching it.
	 */
	public synchronized String getCurrentUserId() {
		return new PreferStore(AppContext.context).getCurrentUserId();
	}

	/**
	 * Falls back to the junior phase when there is no current user.
	 */
	public int getCurrentPhaseType() {
		UserInfo userInfo = getCurrentUserInfo();
		return userInfo == null ? Constant.PhaseType.JUNIOR_TYPE
				: userInfo.getStudyPhase();
	}

	@Override
	public void destroy() {
		clearCurrentUserInfo();
	}

	/**
	 * Replaces only the cached object; the stored user id is not changed.
	 */
	public void setCurrentUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	private void clearCurrentUserInfo() {
		this.userInfo = null;
	}

	/**
	 * Posts a new PhaseChangeEvent on the default EventBus for any subscribers.
	 */
	public void onPhaseChange() {
		EventBus.getDefault().post(new PhaseChangeEvent());
	}
	
}

/*
 * Process-wide singleton holding the current subject id and a cached difficulty type, both backed
 * by PreferStore. Difficulty is stored per subject and phase. The getter reloads it when it has
 * not been read yet or when the user's phase has changed since the last read. setSubjectId saves
 * the subject, reloads difficulty and posts a SubjectChangeEvent. destroy clears the instance, so
 * the next getInstance rebuilds it from preferences.
 */
package com.midero.uplus.business;

import com.midero.IManager;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.event.SubjectChangeEvent;
import com.midero.uplus.service.UserInfoManager;

import de.greenrobot.event.EventBus;

public class SettingManager implements IManager {
	private static final String TAG = SettingManager.class.getSimpleName();
	private static SettingManager instance;
	/**
	 * -1 means difficulty has not been loaded yet.
	 */
	private int difficultyType=-1;
	/**
	 * The phase the cached difficulty belongs to; it starts at 0.
	 */
	private int lastPhaseType;
	private PreferStore preferStore;
	private int subjectId;

	private SettingManager() {
		this.preferStore = new PreferStore(AppContext.context);
		this.init();
	}

	private void init() {
		this.subjectId = this.preferStore.getSubjectId();
	}

	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	@Override
	public synchronized void destroy() {
		instance = null;
	}

	public int getDifficultyType() {
		int phaseType=UserInfoManager.getInstance().getCurrentPhaseType();
		// For example, a cached value for phase 1 is reloaded as soon as the current phase reports
		// 2.
		if(this.difficultyType==-1 || this.lastPhaseType!=phaseType) {
			this.lastPhaseType=phaseType;
			this.difficultyType = this.preferStore.getDifficultyType(this.subjectId,phaseType);
		}
		return this.difficultyType;
	}

	public void setDifficultyType(int difficultyType) {
		// The value is saved under the current subject and phase, but lastPhaseType is not updated
		// here.
		this.preferStore.setDifficultyType(this.subjectId,UserInfoManager.getInstance().getCurrentPhaseType(), difficultyType);
		this.difficultyType = difficultyType;
	}

	public int getSubjectId() {
		return this.subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
		this.preferStore.setSubjectId(subjectId);
		// Difficulty is reloaded for the new subject before the event is posted, so listeners that
		// call getDifficultyType see the new subject's value.
		this.difficultyType = this.preferStore.getDifficultyType(this.subjectId,UserInfoManager.getInstance().getCurrentPhaseType());
		EventBus.getDefault().post(new SubjectChangeEvent());
	}

}

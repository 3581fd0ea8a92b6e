/*
 * Holds the discussion screen's selected post scope and subject in one shared instance, and maps
 * scope list positions and PostType values to display names. The names come from a string-array
 * resource, loaded once through the Context stored by the most recent getInstance call. Both
 * setters report whether the value changed. destroy resets both selections to All but keeps the
 * loaded names.
 */
package com.midero.uplus.service;

import android.content.Context;

import com.midero.IManager;
import com.midero.uplus.R;
import com.midero.uplus.service.DiscussType.PostType;
import com.midero.uplus.service.DiscussType.SubjectType;

/**
 * 本manager管理与discuss有关的信息：
 * 
 * <li>当前选中的发帖类型</li>
 */
public class DiscussManager implements IManager {

	/**
	 * Static and replaced on every getInstance call. The names are read through it, so getInstance
	 * must have received a usable Context before any name lookup.
	 */
	private static Context mContext;
	private static DiscussManager discussManager = new DiscussManager();
	private PostType currentScopType = PostType.All;
	private SubjectType currentSubjectType = SubjectType.All;
	/**
	 * Loaded on first use and then kept. Later Context changes do not reload it.
	 */
	private String[] scopTypeNames;

	private DiscussManager() {
	}

	public static DiscussManager getInstance(Context context) {
		mContext = context;
		return discussManager;
	}

	public PostType getCurrentScopType() {
		return currentScopType;
	}

	public String getCurrentScopName() {
		return getScopTypeName(currentScopType);
	}

	/**
	 * 
	 * @return 是否发生了变化
	 */
	public boolean setCurrentScopType(PostType spotType) {
		// Returns false for the same value, so callers can skip refreshing when nothing changed.
		boolean result = currentScopType != spotType;
		if (result) {
			this.currentScopType = spotType;
		}
		return result;
	}

	public SubjectType getCurrentSubjectType() {
		return currentSubjectType;
	}

	public boolean setCurrentSubjectType(SubjectType subectType) {
		boolean result = currentSubjectType != subectType;
		if (result) {
			this.currentSubjectType = subectType;
		}
		return result;
	}

	public String[] getScopTypeNames() {
		if (scopTypeNames == null) {
			initScopTypeNames();
		}
		return scopTypeNames;
	}

	private void initScopTypeNames() {
		scopTypeNames = mContext.getResources().getStringArray(
				R.array.discuss_scop_type);
	}

	public PostType getScopTypeByPosition(int position) {
		// Positions other than 0, 1 and 2 give TopicType.
		PostType result = PostType.TopicType;
		switch (position) {
		case 0:
			result = PostType.All;
			break;
		case 1:
			result = PostType.My_Questions;
			break;
		case 2:
			result = PostType.My_Joined;
			break;
		}
		return result;
	}

	public String getScopTypeName(PostType scopType) {
		if (scopTypeNames == null) {
			initScopTypeNames();
		}
		String result = "";
		// TopicType has no entry in the name array, so it gets an empty string.
		if (scopType == PostType.TopicType) {
			return result;
		}
		int position = 0;
		if (scopType == PostType.All) {
			position = 0;
		} else if (scopType == PostType.My_Questions) {
			position = 1;
		} else if (scopType == PostType.My_Joined) {
			position = 2;
		}
		return getScopNameByPosition(position);
	}

	public String getScopNameByPosition(int position) {
		if (scopTypeNames == null) {
			initScopTypeNames();
		}
		// Positions past the end fall back to the last name. With three names, position 5 reads
		// index 2. Positions below zero are not adjusted.
		if (position > scopTypeNames.length - 1) {
			position = scopTypeNames.length - 1;
		}
		return scopTypeNames[position];
	}

	/**
	 * Converts the list position to a PostType first, so an unknown position selects TopicType.
	 */
	public boolean setCurrentScopType(int position) {
		PostType type = getScopTypeByPosition(position);
		return setCurrentScopType(type);
	}

	@Override
	public void destroy() {
		currentScopType = PostType.All;
		currentSubjectType = SubjectType.All;
	}
}

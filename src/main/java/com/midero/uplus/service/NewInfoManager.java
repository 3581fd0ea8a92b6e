/*
 * Keeps app-wide flags for new feedback, a new version and new comments, plus a comment count, all
 * in static fields. hasNewInfo combines the three flags and does not read the count. destroy on
 * any instance clears the shared state for everyone.
 */
package com.midero.uplus.service;

import com.midero.IManager;

/**
 * 新信息管理{@link NewInfoManager}
 */
public class NewInfoManager implements IManager {
	/**
	 * 是否有新反馈
	 */
	public static boolean haveNewFeedBack = false;
	/**
	 * 是否有新版本
	 */
	public static boolean haveNewVersion = false;
	/**
	 * 是否有新的提问回答评论
	 */
	public static boolean haveNewComment = false;
	/**
	 * 新评论的条数
	 */
	public static int newCommentCount = 0;

	public static boolean hasNewInfo() {
		return haveNewFeedBack || haveNewVersion || haveNewComment;
	}

	public NewInfoManager() {
	}

	@Override
	public void destroy() {
		clearAll();
	}

	/**
	 * Also resets newCommentCount, even though hasNewInfo does not use it.
	 */
	public static void clearAll() {
		haveNewComment = false;
		haveNewVersion = false;
		haveNewFeedBack = false;
		newCommentCount = 0;
	}
}

/*
 * Sorts chapter ids by whether they contain one of three fixed marker strings.
 */
package com.midero.uplus.utils;

import android.text.TextUtils;

public class EnglishTopicUtils {
	private static final String TAG = EnglishTopicUtils.class.getSimpleName();

	private static final String CHAPTER_YYDC = "YYDC";
	private static final String CHAPTER_YYWX = "YYWX";
	private static final String CHAPTER_YYYD = "YYYD";

	/**
	 * 判断是否为英语点测
	 * 
	 * @param chapterId
	 *            英语点测的章节ID
	 * @return true 当前为英语的章节点测
	 * */
	public static boolean isYYDC(String chapterId) {
		return isSpecialChapter(chapterId, CHAPTER_YYDC);
	}

	/**
	 * 获取是否需要隐藏的英语章节
	 * 
	 * @param chapterId
	 *            需要查询的章节ID
	 * @return true 需要隐藏的英语章节
	 * */
	public static boolean isHideChapter(String chapterId) {
		// True when the id contains either the YYWX or the YYYD marker.
		return isSpecialChapter(chapterId, CHAPTER_YYWX)
				|| isSpecialChapter(chapterId, CHAPTER_YYYD);
	}

	/**
	 * 判断一个ID是否包含一个在表达式，即节点是否为指定的对象的子节点
	 * 
	 * @param chapterId
	 *            需要判断的节点ID
	 * @param containWord
	 *            需要判断包含的字符，eg：YYDC
	 * */
	private static boolean isSpecialChapter(String chapterId, String containWord) {
		boolean result = false;
		// Matches anywhere in the id, not only as a prefix, e.g. "A_YYDC_1" matches YYDC; a null
		// or empty id never matches.
		if (!TextUtils.isEmpty(chapterId) && chapterId.contains(containWord)) {
			result = true;
		}
		return result;
	}
}

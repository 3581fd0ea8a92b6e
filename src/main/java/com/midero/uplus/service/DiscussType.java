/*
 * Two nested enums name the post scopes and subjects that discussion filters select.
 */
package com.midero.uplus.service;

public class DiscussType {

	/**
	 * 贴子的类型
	 */
	public static enum PostType {
		All, My_Questions, My_Joined, TopicType
	}

	/**
	 * 学科类型
	 */
	public static enum SubjectType {
		All, Math, English
	}
}

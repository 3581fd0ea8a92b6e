/*
 * Produces hex MD5 digests of UTF-8 strings, either the full 32 characters or the middle 16,
 * optionally in upper case.
 */
package com.midero.uplus.utils;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class MD5 {
	/** 32位摘要 */
	public static final int LONG_TYPE = 32;

	public static String encodeString(String str) {
		return encodeString(str, LONG_TYPE, false);
	}

	/**
	 * @param type 摘要长度，LONG_TYPE为32位，否则取中间16位
	 * @param upperCase 是否大写
	 */
	public static String encodeString(String str, int type, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			// The 16 digest bytes give 32 hex characters; the short form takes indices 8 through
			// 23, i.e. 16 characters, and any type other than 32 gives the short form.
			String result = type == LONG_TYPE ? sb.toString() : sb.substring(8, 24);
			return upperCase ? result.toUpperCase() : result;
		} catch (Exception e) {
			e.printStackTrace();
			// If hashing fails, the input comes back unchanged instead of a digest.
			return str;
		}
	}
}

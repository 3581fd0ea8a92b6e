/*
 * Converts between text and Base64 with Android's Base64, turning strings into bytes as UTF-8 on
 * the way in and back on the way out.
 */
package com.midero.uplus.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 编解码
 */
public class Base64Coder {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on a single line with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 字符串按 UTF-8 编码
	 */
	public static String encodeString(String str) {
		return encode(str.getBytes(UTF_8));
	}

	/**
	 * 解码成 UTF-8 字符串
	 */
	public static String decodeString(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), UTF_8);
	}
}

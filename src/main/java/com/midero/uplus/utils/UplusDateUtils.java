/*
 * Formats millisecond times as date-time or date-only strings and parses the date-time form back,
 * using fixed patterns, the Chinese locale and the default time zone.
 */
package com.midero.uplus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具
 */
public class UplusDateUtils {
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 毫秒转成 yyyy-MM-dd HH:mm:ss
	 */
	public static String formatTime(long time) {
		// A new SimpleDateFormat per call keeps its mutable parsing and formatting state from
		// being shared between callers.
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 毫秒转成 yyyy-MM-dd
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date(time));
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转成毫秒，无法解析时返回0
	 */
	public static long convertTimeString(String time) {
		try {
			// The input must match the full pattern including seconds; a date-only string fails to
			// parse and yields 0.
			return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}

/*
 * Measures elapsed time per tag: startTime stores the current milliseconds under the tag, and
 * stopTime logs the difference and removes the entry, with the map guarded by its own lock.
 */
package com.midero.uplus.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间统计工具
 *
 */
public class TimeUtils
{
	private static final String TAG = TimeUtils.class.getSimpleName();

	private static Map<String, Long> timeTags = new HashMap<String, Long>();

	/**
	 * 开始记录时间
	 * 
	 * @param tag
	 */
	public static void startTime(String tag)
	{
		long time = System.currentTimeMillis();
		synchronized (timeTags)
		{
			timeTags.put(tag, time);
			LogUtil.i(TAG, tag + " startTime = " + time);
		}
	}

	/**
	 * 结束记录时间并输出耗时
	 * 
	 * @param tag
	 */
	public static void stopTime(String tag)
	{
		long stopTime = System.currentTimeMillis();
		synchronized (timeTags)
		{
			// A stop without a matching start logs nothing, and calling startTime twice keeps only
			// the later start.
			Long value = timeTags.get(tag);
			if (value != null)
			{
				timeTags.remove(tag);
				long startTime = value;
				LogUtil.i(TAG, tag + " stoptime = " + stopTime);
				LogUtil.i(TAG, tag + " during = " + (stopTime - startTime));
			}
		}
	}
}

/*
 * Formats millisecond timestamps as text with five fixed patterns, through an instance cached for
 * the GMT+8 zone. getInstance builds that instance on first use and stores it in a static map
 * under the zone id. destroy clears the map, so the next getInstance builds a fresh instance.
 */
package com.midero.uplus.utils;

import com.midero.IManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatManager implements IManager {
	public static final String TAG = DateFormatManager.class.getSimpleName();
	public static final String TIME_ZONE_BEIJING = "GMT+8";
	public static final String TIME_ZONE_NEWYORK = "America/New_York";

	public static final String EDT_SUFFIX = "  EDT";
	public static final String EST_SUFFIX = "  EST";

	/**
	 * Filled only by getInstance, always under the same key, so it holds at most one instance.
	 */
	private static HashMap<String, DateFormatManager> mInstances = new HashMap<String, DateFormatManager>();
	private SimpleDateFormat mDateTimeFormat;
	private SimpleDateFormat mExamDateFormat;

	private SimpleDateFormat mKnowlwdgeShareTodayDateFormat;
	private SimpleDateFormat mKnowlwdgeShareOneYearDateFormat;
	private SimpleDateFormat mKnowlwdgeShareOtherYearDateFormat;

	private TimeZone timeZone;

	private String mTimeZoneID;

	/**
	 * Only the full date-time and exam formats get the GMT+8 zone; the HH:mm, MM-dd and yy-MM-dd
	 * formats keep the device's default zone.
	 */
	private DateFormatManager(String timeZoneID) {
		mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// yyyy.M.d prints the month and the day without leading zeros.
		mExamDateFormat = new SimpleDateFormat("yyyy.M.d", Locale.getDefault());
		mKnowlwdgeShareTodayDateFormat = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		mKnowlwdgeShareOneYearDateFormat = new SimpleDateFormat("MM-dd",
				Locale.getDefault());
		mKnowlwdgeShareOtherYearDateFormat = new SimpleDateFormat("yy-MM-dd",
				Locale.getDefault());
		mTimeZoneID = timeZoneID;
		timeZone = java.util.TimeZone.getTimeZone(mTimeZoneID);
		mDateTimeFormat.setTimeZone(timeZone);
		mExamDateFormat.setTimeZone(timeZone);
	}

	public static DateFormatManager getInstance() {
		DateFormatManager instance = mInstances.get(TIME_ZONE_BEIJING);
		if (instance == null) {
			instance = new DateFormatManager(TIME_ZONE_BEIJING);
			mInstances.put(TIME_ZONE_BEIJING, instance);
		}
		return instance;
	}

	@Override
	public void destroy() {
		mInstances.clear();
	}

	public String formatDateTime(long time) {
		return mDateTimeFormat.format(new Date(time));
	}

	public String formatExamDateTime(long time) {
		return mExamDateFormat.format(new Date(time));
	}

	public String formatTodayDateTime(long time) {
		return mKnowlwdgeShareTodayDateFormat.format(new Date(time));
	}

	public String formatOneYearDateTime(long time) {
		return mKnowlwdgeShareOneYearDateFormat.format(new Date(time));
	}

	public String formatOtherYearDateTime(long time) {
		return mKnowlwdgeShareOtherYearDateFormat.format(new Date(time));
	}

}

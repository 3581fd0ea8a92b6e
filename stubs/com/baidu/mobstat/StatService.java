package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's analytics service (Baidu Mobile Statistics SDK), which can't be had here:
 * it keeps the calls the app makes and sends nothing outside the app.
 */
public class StatService {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

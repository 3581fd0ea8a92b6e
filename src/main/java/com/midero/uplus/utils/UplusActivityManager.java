/*
 * Keeps one process-wide list of open activities so the app can close them all at once: activities
 * register and unregister themselves, and exit finishes every one still listed. All access goes
 * through synchronized methods on the single lazily created instance.
 */
package com.midero.uplus.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，用于退出应用
 */
public class UplusActivityManager {
	private static UplusActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private UplusActivityManager() {
	}

	public static synchronized UplusActivityManager getInstance() {
		if (instance == null) {
			instance = new UplusActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		// Removes only the first match, so an activity added twice stays listed once.
		activities.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public synchronized void exit() {
		List<Activity> list = new ArrayList<Activity>(activities);
		// The list is cleared and the loop runs over a copy, so removeActivity calls made while
		// activities finish cannot change what is being iterated.
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}

package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's push SDK, which can't be had here: it takes the tags and the alias the app
 * registers and sends nothing outside the app.
 */
public class PushAgent {
	private static PushAgent instance;
	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public boolean addAlias(String alias, String type) {
		return true;
	}

	public static class TagManager {
		public void add(String... tags) {
		}
	}
}

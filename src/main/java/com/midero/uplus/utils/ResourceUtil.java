/*
 * Caches lookups on an Android Resources object, which init must supply before any getter is
 * called. Colors and strings are held strongly in maps until destroy. Drawables are held through
 * weak references, so the garbage collector can drop them and the next request reloads them.
 * getSubjectName maps a subject id to a localized name through the string cache.
 */
package com.midero.uplus.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.midero.uplus.R;
import com.midero.uplus.dao.Constant;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceUtil
{
	private static Resources mRes = null;
	private static Map<Integer, Integer> mColorRes = new HashMap<Integer, Integer>();
	private static Map<Integer, String> mStringRes = new HashMap<Integer, String>();
	/**
	 * Entries whose referent has been collected are removed lazily by getReference; destroy does
	 * not clear this map.
	 */
	private static Map<Integer, WeakReference<Object>> mResCache = new HashMap<Integer, WeakReference<Object>>();

	public static void init(Resources res)
	{
		mRes = res;
	}

	public static void destroy()
	{
		mRes = null;
		mColorRes.clear();
		mStringRes.clear();
	}

	public static int getColor(int id)
	{
		int color = 0;
		Integer colorInteger = mColorRes.get(id);
		if (colorInteger == null)
		{
			color = mRes.getColor(id);
			mColorRes.put(id, color);
		}
		else
		{
			color = colorInteger;
		}
		return color;
	}

	public static String getString(int res)
	{
		String result = mStringRes.get(res);
		if (result == null)
		{
			result = mRes.getString(res);
			mStringRes.put(res, result);
		}
		return result;
	}

	public static Drawable getDrawable(int id)
	{
		Drawable result = null;
		if (id <= 0)
		{
			return result;
		}
		Object value = getReference(mResCache, id);
		if (value != null)
		{
			// A cached Drawable is the same instance earlier callers received, so any state set on
			// it is shared.
			result = (Drawable) value;
		}
		else
		{
			result = mRes.getDrawable(id);
			putReference(mResCache, id, result);
		}
		return result;
	}

	/**
	 * The reload flag is not read; this overload always loads a fresh Drawable and skips the
	 * cache.
	 */
	public static Drawable getDrawable(int id, boolean reload)
	{
		Drawable result = null;
		result = mRes.getDrawable(id);
		return result;
	}

	private static Object getReference(Map<Integer, WeakReference<Object>> cache, int key)
	{
		WeakReference<Object> valueReference;
		Object value = null;
		valueReference = cache.get(key);
		if (valueReference != null)
		{
			value = valueReference.get();
			if (value == null)
			{
				cache.remove(key);
			}
		}
		return value;
	}

	private static void putReference(Map<Integer, WeakReference<Object>> cache, int key, Object value)
	{
		cache.put(key, new WeakReference<Object>(value));
	}

	public static String getSubjectName(int subjectID)
	{
		String subjectName = "";
		int strRes = -1;
		switch (subjectID)
		{
		case Constant.SubjectId.MATH: // 数学
			strRes = R.string.math;
			break;
		case Constant.SubjectId.ENGLISH: // 英语
			strRes = R.string.english;
			break;
		}
		// Ids not matched above keep -1 and produce the empty string.
		if (strRes > 0)
		{
			subjectName = getString(strRes);
		}
		return subjectName;
	}

}

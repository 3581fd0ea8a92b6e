/*
 * Holds the app's day or night background mode in a single lazily created instance. The mode is
 * read from PreferStore when that instance is built and written back on each change, and it is
 * mapped to a style resource for callers.
 */
package com.midero.uplus.business;

import com.midero.IManager;
import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.PreferStore;

public class BgThemeManager implements IManager{

	public class Type {
		public static final String DAY_MODE = "day_mode";
		public static final String NIGHT_MODE = "night_mode";
	}

	private String currentType = Type.DAY_MODE;

	private PreferStore ps = null;

	private BgThemeManager() {
		ps = new PreferStore(AppContext.context);
		currentType = ps.getBackgroundType();
	}

	public static BgThemeManager getInstance() {
		return HelperHolder.typeManager;
	}

	/**
	 * The holder class delays creating the instance, and reading the stored type, until the first
	 * getInstance call. Java class initialisation runs that creation only once.
	 */
	private static class HelperHolder {
		public static BgThemeManager typeManager = new BgThemeManager();
	}

	public void changeType() {
		if (isNightType()) {
			setType(Type.DAY_MODE);
		} else {
			setType(Type.NIGHT_MODE);
		}
	}

	public boolean isNightType() {
		return Type.NIGHT_MODE.equals(currentType);
	}

	public boolean setType(String type) {
		boolean ret = false;
		// Setting the current type again returns false and skips the save. A null type is stored
		// and returns true.
		if (type != null && type.equals(currentType)) {
			ret = false;
		} else {
			currentType = type;
			ps.saveBackgroundType(type);
			ret = true;
		}
		return ret;
	}

	public String getType() {
		return currentType;
	}

	public int getThemeId() {
		int id = R.style.DayTheme;
		// Any value other than the two constants, including null, falls back to DayTheme.
		if (Type.DAY_MODE.equals(currentType)) {
			id = R.style.DayTheme;
		} else if (Type.NIGHT_MODE.equals(currentType)) {
			id = R.style.NightTheme;
		}
		return id;
	}

	@Override
	public void destroy() {
		
	}
	
}

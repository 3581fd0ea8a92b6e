/*
 * Wraps AreaDao lookups for area lists and keeps the top-level list in a static cache shared by
 * all instances.
 */
package com.midero.uplus.utils;

import com.midero.uplus.dao.AreaDao;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.model.Area;

import java.util.ArrayList;
import java.util.List;

public class BaseDataUtils {

	private final static String PARENT_ID = "0";
	/**
	 * The list is static and filled once, and getAllProvince returns this same list object, so
	 * changes a caller makes to it affect every later caller.
	 */
	private static List<Area> allProvince = new ArrayList<Area>();
	private AreaDao areaDao;

	public BaseDataUtils() {
		areaDao = DaoManager.getInstance().getAreaDao();
	}

	public List<Area> getAllProvince() {
		// If the DAO returned no rows, the list stays empty and the query runs again on the next
		// call.
		if (allProvince != null && allProvince.size() > 0) {
			return allProvince;
		} else {
			allProvince.addAll(areaDao.getAreaListByParentId(PARENT_ID));
			return allProvince;
		}
	}

	public List<Area> getCurrentCity(int provinceId) {
		return areaDao.getAreaListByParentId(provinceId + "");
	}
	
	public Area getAreaById(String id){
		return areaDao.getAreaById(id);
	}

}

/*
 * Mutable record of one area in a parent-linked hierarchy: its id, level, name, number, sort
 * order, postcode and the id of its parent area. It can be built empty and filled through setters,
 * or set in one step through the full constructor.
 */
package com.midero.uplus.model;

/**
 * 省市区域
 */
public class Area {
	private int areaId;
	private int areaLevel;
	private String areaName;
	private String areaNum;
	private int areaOrder;
	private String areaPostcode;
	private int parentId;

	public Area() {
	}

	/**
	 * The arguments follow the field order, with parentId last. No value is checked, so a null
	 * name is stored and later returned by toString.
	 */
	public Area(int areaId, int areaLevel, String areaName, String areaNum,
			int areaOrder, String areaPostcode, int parentId) {
		this.areaId = areaId;
		this.areaLevel = areaLevel;
		this.areaName = areaName;
		this.areaNum = areaNum;
		this.areaOrder = areaOrder;
		this.areaPostcode = areaPostcode;
		this.parentId = parentId;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getAreaLevel() {
		return areaLevel;
	}

	public void setAreaLevel(int areaLevel) {
		this.areaLevel = areaLevel;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}

	public int getAreaOrder() {
		return areaOrder;
	}

	public void setAreaOrder(int areaOrder) {
		this.areaOrder = areaOrder;
	}

	public String getAreaPostcode() {
		return areaPostcode;
	}

	public void setAreaPostcode(String areaPostcode) {
		this.areaPostcode = areaPostcode;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * 滚轮中显示的名称
	 */
	@Override
	public String toString() {
		// Because only the name is returned, any view that renders items through toString shows
		// the name. When areaName is null, this returns null.
		return areaName;
	}
}

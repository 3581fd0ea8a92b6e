/*
 * Carries the newest version published on the server: package file name, version code and name, a
 * forced-upgrade threshold and a list of change notes.
 */
package com.midero.uplus.update;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器上的最新版本信息
 */
public class RemoteVersionInfo {
	// 安装包文件名
	private String appName;
	private int versionCode;
	private String versionName;
	// 不高于此版本的需要强制升级，未配置时为0
	private int forceVersionCode;
	// 更新说明
	private List<String> fixInfo = new ArrayList<String>();

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getForceVersionCode() {
		return forceVersionCode;
	}

	public void setForceVersionCode(int forceVersionCode) {
		this.forceVersionCode = forceVersionCode;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes show in this object; the field is
	 * never reassigned, so it starts empty and is never null.
	 */
	public List<String> getFixInfo() {
		return fixInfo;
	}

	/**
	 * Notes keep the order in which they are added.
	 */
	public void addFixInfo(String info) {
		fixInfo.add(info);
	}
}

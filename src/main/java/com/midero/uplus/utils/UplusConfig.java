/*
 * Holds app-wide switches, endpoints and screen size, with test endpoints substituted during class
 * initialization.
 */
package com.midero.uplus.utils;

import com.midero.uplus.dao.PreferStoreManager;

public class UplusConfig {
	public static boolean isDebug = false;
	public static boolean needShare = true;
	/**
	 * Copied from isDebug once at class load, so changing isDebug later does not change TEST.
	 */
	public static final boolean TEST = isDebug;
	// 后台服务器地址-------------------------------------------------
	public static final String FILE_URL_TEST = "http://192.168.0.233";
	public static final String SERVER_URL_TEST = "http://192.168.0.231/practice";
	public static final String DATA_COMMIT_SERVER_TEST ="http://192.168.0.111/upload";
	/** 分享链接 */
	public static final String SHARE_WEB_URL = "http://www.app.example/";
	public static final String HOST_NAME = "ftp.app.example";
	public static String SERVER_URL = "http://admin.app.example";
	// 静态资源服务
	public static String FILE_URL = "http://ftp.app.example";
	/** 数据提交地址，用于提交解题日志和上传 */
	public static String DATA_COMMIT_SERVER = "http://ftp.app.example/upload";
	//----------------------------------------------
	static {
		// In test mode the server and file addresses come from stored preferences. This block runs
		// after the fields above it and before BASE_URL and APP_UPDATE_URL, so those derived
		// values use the chosen addresses.
		if (TEST) {
			SERVER_URL = PreferStoreManager.getInstance().getServerUrl();
			FILE_URL = PreferStoreManager.getInstance().getFileUrl();
			DATA_COMMIT_SERVER = DATA_COMMIT_SERVER_TEST;
		}
	}
	/**
	 * Built once at class load; assigning SERVER_URL later does not update it, and the same holds
	 * for APP_UPDATE_URL and FILE_URL.
	 */
	public  static String BASE_URL = SERVER_URL+"/appRequest";
	/** 默认的编码格式 */
	public final static String DEFAULT_CHARSET = "UTF-8";
	/** 当前版本号 */
	public static String ENTITY_VERSION = "v1.0.5";
	/** 屏幕宽度 */
	public static int SCREEN_WIDTH;
	/** 屏幕高度 */
	public static int SCREEN_HEIGH;
	/** 升级服务器的地址 */
	public static String APP_UPDATE_URL = FILE_URL+"/client/app_update/";

}

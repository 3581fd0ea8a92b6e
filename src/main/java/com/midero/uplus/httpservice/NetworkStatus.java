/*
 * Answers connectivity questions through one shared instance that wraps the system
 * ConnectivityManager. Each public query first calls getConnectedInfo, so a network that exists
 * but is not connected counts as no network at all. The query then checks the connection type or
 * reads its access point name.
 */
package com.midero.uplus.httpservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态
 */
public class NetworkStatus {
	private static NetworkStatus instance;
	private ConnectivityManager connManager;

	private NetworkStatus(Context context) {
		connManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances. Once the instance exists, later calls ignore their context argument.
	 */
	public static synchronized NetworkStatus getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkStatus(context);
		}
		return instance;
	}

	/** 当前连接的网络，未连接时为null */
	private NetworkInfo getConnectedInfo() {
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** 网络是否可用 */
	public boolean isNetWorkEnable() {
		return getConnectedInfo() != null;
	}

	/** 是否连着wifi */
	public boolean isWifiConnected() {
		NetworkInfo info = getConnectedInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 网络类型：wifi，移动网络为接入点名称（如cmwap），没有网络时为null */
	public String getNetworkTypeWIFI2G3G() {
		NetworkInfo info = getConnectedInfo();
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// If the extra info is null or empty, the subtype name is returned instead, so a mobile
		// link with no access point name still gets a label.
		return TextUtils.isEmpty(apn) ? info.getSubtypeName() : apn;
	}
}

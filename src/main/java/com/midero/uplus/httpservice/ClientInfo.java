/*
 * Reports the device name, OS release, screen resolution and network type, read again on every
 * call; getNetType needs AppContext.context to be set.
 */
package com.midero.uplus.httpservice;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.utils.PhoneUtils;

/**
 * 客户端设备信息，随反馈一起提交
 */
public class ClientInfo {

	public String getDeviceName() {
		return PhoneUtils.getDeviceName();
	}

	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getResolution() {
		return PhoneUtils.getResolution();
	}

	public String getNetType() {
		return NetworkStatus.getInstance(AppContext.context).getNetworkTypeWIFI2G3G();
	}
}

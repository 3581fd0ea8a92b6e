/*
 * Builds the header line for an event file: twelve device, app, user and network values joined by
 * commas. Device id and name are looked up once and cached with commas turned into spaces;
 * resolution and MAC are cached as returned, and the rest are queried on every call.
 */
package com.midero.uplus.datecollection;

import com.midero.uplus.activity.AppContext;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.utils.PhoneUtils;
import com.midero.uplus.utils.UplusDateUtils;
import com.midero.uplus.utils.UplusUtils;

public class PostBaseInfo {

	/**
	 * Fixed first field of every header line.
	 */
	private String versionCode = "3";

	private String deviceId;

	private String deviceName;

	private String resolution;

	private String mac;

	private String userId;

	private String netType;

	private String mobelType;

	private String chanelId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		if (deviceId == null) {
			deviceId = PhoneUtils.getDeviceUniqueId();
			if (deviceId != null) {
				// A comma inside the value would split it into an extra field of the header line.
				deviceId = deviceId.replace(",", " ");
			}
		}
		return deviceId;
	}

	public String getDeviceName() {
		if (deviceName == null) {
			deviceName = PhoneUtils.getDeviceName();
			if (deviceName != null) {
				deviceName = deviceName.replace(",", " ");
			}
		}
		return deviceName;
	}

	public String getSdkVersion() {
		return PhoneUtils.getSdkVersion();
	}

	public String getResolution() {
		resolution = resolution == null ? PhoneUtils.getResolution()
				: resolution;
		return resolution;
	}

	public String getMac() {
		mac = mac == null ? PhoneUtils.getMacAddress() : mac;
		return mac;
	}

	public String getUserId() {
		return userId;
	}

	public String getChanelId() {
		return UplusUtils.getChanelId();
	}

	public String getNetType() {
		return NetworkStatus.getInstance(AppContext.context)
				.getNetworkTypeWIFI2G3G();
	}

	public String getMobelType() {
		return PhoneUtils.getProvidersName();
	}

	public String getAppVersion() {
		return PhoneUtils.getVersionName();
	}

	public String getDate() {
		return UplusDateUtils.formatDate(System.currentTimeMillis());
	}

	/**
	 * Field order here is the line format. Values go through string concatenation, so a null, such
	 * as an unset user id, appears as the text "null" instead of being skipped as EventInfo does.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(versionCode + ",").append(getDeviceId() + ",")
				.append(getDeviceName() + ",").append(getSdkVersion() + ",")
				.append(getAppVersion() + ",").append(getResolution() + ",")
				.append(getMac() + ",").append(getUserId() + ",")
				.append(getChanelId() + ",").append(getNetType() + ",")
				.append(getMobelType() + ",").append(getDate());
		return sb.toString();
	}
}

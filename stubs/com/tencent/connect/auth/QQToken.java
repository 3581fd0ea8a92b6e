package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's token (the QQ SDK can't be had here): the app id and the signed-in openid.
 */
public class QQToken {
	private final String appId;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}

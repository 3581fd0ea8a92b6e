package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng's social configuration (the Umeng social SDK can't be had here): the SSO
 * handler and the Sina callback address the app sets.
 */
public class SocializeConfig {
	private UMSsoHandler ssoHandler;
	private String sinaCallbackUrl;

	public void setSsoHandler(UMSsoHandler handler) {
		this.ssoHandler = handler;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler != null && ssoHandler.getRequestCode() == requestCode ? ssoHandler : null;
	}

	public void setSinaCallbackUrl(String url) {
		this.sinaCallbackUrl = url;
	}

	public String getSinaCallbackUrl() {
		return sinaCallbackUrl;
	}
}

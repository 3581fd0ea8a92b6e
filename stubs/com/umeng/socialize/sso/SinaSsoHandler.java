package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng's Sina Weibo single-sign-on handler (the Weibo app can't be had here).
 */
public class SinaSsoHandler extends UMSsoHandler {

	@Override
	public int getRequestCode() {
		return 32973;
	}
}

package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (the WeChat SDK can't be had here).
 */
public interface IWXAPI {
	boolean isWXAppInstalled();
}

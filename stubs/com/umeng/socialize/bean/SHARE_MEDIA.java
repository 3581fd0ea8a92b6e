package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's platform names (the Umeng social SDK can't be had here).
 */
public enum SHARE_MEDIA {
	SINA
}

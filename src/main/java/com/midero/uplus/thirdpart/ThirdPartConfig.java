package com.midero.uplus.thirdpart;

/**
 * 第三方登录配置
 */
public class ThirdPartConfig {

	/** 不开启SSO登录的机型（android.os.Build.MODEL） **/
	public static final String[] PHONE_TYPE_LIST = {};
}

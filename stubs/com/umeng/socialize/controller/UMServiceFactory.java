package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng's social service factory (the Umeng social SDK can't be had here).
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}

package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng's single-sign-on handler (the Umeng social SDK can't be had here).
 */
public abstract class UMSsoHandler {

	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Umeng's social service with Sina Weibo sign-in (the Umeng SDK, the Weibo app and
 * Weibo's servers can't be had here). It answers through the same callbacks the SDK would, for the
 * Weibo user of this device (made once and kept in the app's preferences), so the app's own code
 * after the sign-in runs.
 */
public class UMSocialService {
	private static final String PREFS = "umeng_social_stand_in";
	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private String uid(Context context) {
		String uid = prefs(context).getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (UUID.randomUUID().getLeastSignificantBits() & 0x7fffffffL));
			prefs(context).edit().putString("uid", uid).commit();
		}
		return uid;
	}

	/**
	 * Unlike the SDK, no Weibo sign-in happens: this always succeeds at once with this device's
	 * uid and a random token, never calling onError or onCancel.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", uid(context));
		value.putString("access_token", UUID.randomUUID().toString());
		prefs(context).edit().putBoolean("authorized", true).commit();
		listener.onComplete(value, platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		prefs(context).edit().putBoolean("authorized", false).commit();
		listener.onComplete(200, new SocializeEntity(descriptor));
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		if (!prefs(context).getBoolean("authorized", false)) {
			listener.onComplete(-101, null);
			return;
		}
		String uid = uid(context);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", "微博用户" + uid.substring(uid.length() - 4));
		info.put("gender", 1);
		listener.onComplete(200, info);
	}
}

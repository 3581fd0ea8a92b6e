package com.tencent.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's user-info call (the QQ app and QQ's servers can't be had here): it
 * answers through the same callback the SDK would, with the nickname of this device's QQ user (made
 * once and kept in the app's preferences, as the Tencent stand-in keeps its openid).
 */
public class UserInfo {
	private static final String PREFS = "tencent_stand_in";
	private final Context context;
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.context = context;
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String openId = token.getOpenId();
		if (openId == null) {
			listener.onError(new UiError(100030, "用户未登录", null));
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String nickname = prefs.getString("nickname", null);
		if (nickname == null) {
			nickname = "QQ用户" + openId.substring(openId.length() - 4);
			prefs.edit().putString("nickname", nickname).commit();
		}
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("nickname", nickname);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}
}

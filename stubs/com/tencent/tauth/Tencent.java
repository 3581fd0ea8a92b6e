package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ SDK's entry point (the QQ SDK and the QQ app can't be had here). login answers
 * through the same callback the SDK would, with the openid of this device's QQ user (made once and
 * kept in the app's preferences), so the app's own code after the sign-in runs; logout forgets the
 * session.
 */
public class Tencent {
	private static final String PREFS = "tencent_stand_in";
	private final QQToken token;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.token = new QQToken(appId);
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.getOpenId() != null;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openId).commit();
		}
		token.setOpenId(openId);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", UUID.randomUUID().toString());
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		listener.onComplete(response);
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
	}
}

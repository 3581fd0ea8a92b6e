/*
 * Signs a user in through the YXT service and then either opens the main screen or starts
 * registration. onCreate finishes at once unless the launching intent carries non-empty
 * REQUEST_FROM and REQUEST_ID extras. A background thread POSTs request_id with an MD5 hash to
 * YXT_API_URL, reads back a JSON map, and looks up the local user by the returned user_id with
 * account type 4. Results are posted to handler: a known user is saved and sent to the main
 * screen, and an unknown one goes to CompleteUserInfoAct for a result. Success, failure and the
 * registration result all end in despose.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.JsonUtility;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class YXTUserLoginActivity extends BaseActivity {
	private ProgressDialog progressDlg;
	/**
	 * ret_code value that counts as success; any other value makes getYXTUserInfo throw.
	 */
	private static final String RET_OK = "10000";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_CODE = "YOUR_APP_CODE";
	/**
	 * Base endpoint only; getUrlString appends the whole query to it.
	 */
	public static String YXT_API_URL = "https://edu.189.cn/eip-platform-sso-server/open/get_token";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ytx_login_activity);
		Log.i("yxt log", "on create view.");
		progressDlg = new ProgressDialog(this, ProgressDialog.DIALOG_ICON);
		Intent intent = getIntent();
		String request_from = intent.getStringExtra("REQUEST_FROM");
		String request_id = intent.getStringExtra("REQUEST_ID");
		if (TextUtils.isEmpty(request_from) || TextUtils.isEmpty(request_id)) {
			finish();
		} else {
			progressDlg.show();
			// The dialog stays up while the thread runs, until despose dismisses it.
			yxtUserLogin(request_id);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 112 leads to the main screen; any other code, including a cancelled
		// registration, shows the failure toast. The activity closes in both cases.
		if (resultCode == 112) {
			UplusUtils.toMainActivity(this);
		} else {
			UplusUtils.showToast(this, getString(R.string.thirdpart_login_failed), Gravity.CENTER);
		}
		despose();
	}

	/**
	 * Dismisses the dialog before finishing, so it does not outlive the activity window.
	 */
	private void despose() {
		progressDlg.dismiss();
		finish();
	}

	/**
	 * Network work runs on its own thread because Android rejects network calls on the main
	 * thread; every UI step is posted back through handler.
	 */
	private void yxtUserLogin(final String request_id) {
		new Thread(new Runnable() {
			public void run() {
				final BaseActivity yxtActivity = YXTUserLoginActivity.this;
				try {
					Map<String, String> yxtUserInfo = getYXTUserInfo();
					final String yxtUserId = yxtUserInfo.get("user_id");
					final String yxtUserName = yxtUserInfo.get("user_name");
					final UserBusiness ub = new UserBusiness(YXTUserLoginActivity.this);
					// Account type 4 is also passed to CompleteUserInfoAct below, so both values
					// must stay the same.
					final UserInfo userInfo = ub.getUserInfoByOpenId(yxtUserId, 4);

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (userInfo != null) { // user existed
								ub.saveThirdPartUserInfo(userInfo);
								if (yxtUserName != null) {
									new PreferStore(yxtActivity).saveThirdPartNickName(yxtUserName);
								}
								UplusUtils.toMainActivity(yxtActivity);
								despose();
							} else { // registration
								Intent intent = new Intent(yxtActivity, CompleteUserInfoAct.class);
								intent.putExtra("accountType", 4);
								intent.putExtra("openId", yxtUserId);
								intent.putExtra("name", yxtUserName);
								// The activity is not closed here; it waits for onActivityResult.
								yxtActivity.startActivityForResult(intent, 0);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							despose();
						}
					});
				}
			}

			// Sends a POST with all parameters in the query string and no body, with a 15 s
			// connect timeout. It parses the response as a string-to-string map and throws unless
			// ret_code equals RET_OK and user_id is non-empty, so callers can rely on user_id.
			private Map<String, String> getYXTUserInfo() throws Exception {
				URL url = new URL(getUrlString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.connect();
				InputStream is = conn.getInputStream();

				Map<String, String> result = JsonUtility.getObjectMapper().readValue(is, new TypeReference<HashMap<String, String>>() {
				});

				if (result.get("ret_code").compareTo(RET_OK) != 0 || TextUtils.isEmpty(result.get("user_id"))) {
					throw new Exception("FAILED TO CALL YXT API.");
				}
				return result;
			}

			// Query order is request_id, app_code, hashcode. The values are concatenated as they
			// are.
			private String getUrlString() throws Exception {
				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("request_id=" + request_id + "&");
				queryBuilder.append("app_code=" + APP_CODE + "&");
				queryBuilder.append("hashcode=" + getReqHash());
				return YXT_API_URL + "?" + queryBuilder;
			}

			// The hash is MD5 over request_id + APP_CODE + APP_KEY in UTF-8, written as 32
			// upper-case hex characters.
			private String getReqHash() throws NoSuchAlgorithmException, UnsupportedEncodingException {
				MessageDigest md5 = MessageDigest.getInstance("md5");
				byte digest[] = md5.digest((request_id + APP_CODE + APP_KEY).getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					// Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as "FF".
					// %02X pads small values, so 10 becomes "0A".
					sb.append(String.format("%02X", b & 0xFF));
				}

				return sb.toString();
			}
		}).start();
	}
}

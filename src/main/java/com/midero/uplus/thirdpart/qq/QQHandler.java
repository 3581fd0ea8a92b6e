/*
 * Runs QQ login for an activity through the Tencent SDK. login opens the SDK authorisation; on
 * success a worker thread looks up the app account that matches the openid, and the result is
 * posted back to the main thread through a Handler. The SDK user-info call then fetches the
 * nickname. A known account is saved with that nickname and the app goes to the main screen, while
 * an unknown one is sent to the complete-profile screen. A progress dialog is shown during the
 * lookup.
 */
package com.midero.uplus.thirdpart.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.activity.CompleteUserInfoAct;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.thirdpart.QueryUserInfoListener;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录
 */
public class QQHandler {
	/** QQ帐号类型 **/
	private static final int ACCOUNT_TYPE = 2;
	private Activity mActivity;
	private Tencent mTencent;
	private ProgressDialog dialog;
	/**
	 * The no-argument Handler binds to the thread that builds this object, which must have a
	 * looper such as the UI thread, so posts from the lookup thread run there.
	 */
	private Handler handler = new Handler();

	public QQHandler(Activity activity) {
		this.mActivity = activity;
		dialog = new ProgressDialog(mActivity, ProgressDialog.DIALOG_NO_ICON);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
	}

	/**
	 * 登录
	 */
	public void login() {
		mTencent.login(mActivity, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				getUserInfo(((JSONObject) response).optString("openid"));
			}

			@Override
			public void onError(UiError e) {
				UplusUtils.showToast(mActivity, mActivity.getString(R.string.get_auth_failed), Gravity.CENTER);
			}

			@Override
			public void onCancel() {
				UplusUtils.showToast(mActivity, mActivity.getString(R.string.get_auth_canceled), Gravity.CENTER);
			}
		});
	}

	/**
	 * 获取第三方帐号对应的用户信息
	 * @param openId
	 */
	private void getUserInfo(final String openId) {
		dialog.setMessage(mActivity.getString(R.string.fetch_account_info));
		dialog.show();
		final QueryUserInfoListener listener = new QueryUserInfoListener() {

			@Override
			public void queryComplete(final UserInfo userInfo) {
				// queryComplete is called on the worker thread, so the SDK call and the dialog
				// handling are posted to the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getQQUserInfo(openId, userInfo);
					}
				});
			}

			@Override
			public void queryError() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						dissmissDialog();
						UplusUtils.showToast(mActivity, mActivity.getString(R.string.login_failed), Gravity.CENTER);
					}
				});
			}
		};
		new Thread() {
			public void run() {
				try {
					// A null result means the openid has no account yet, as the listener contract
					// states; any exception goes to queryError instead.
					listener.queryComplete(new UserBusiness(mActivity).getUserInfoByOpenId(openId, ACCOUNT_TYPE));
				} catch (Exception e) {
					e.printStackTrace();
					listener.queryError();
				}
			}
		}.start();
	}

	/**
	 * 获取授权用户的QQ昵称
	 * @param openId
	 * @param userInfo
	 */
	private void getQQUserInfo(final String openId, final UserInfo userInfo) {
		new com.tencent.connect.UserInfo(mActivity, mTencent.getQQToken()).getUserInfo(new IUiListener() {

			@Override
			public void onComplete(Object response) {
				dissmissDialog();
				String nickName = ((JSONObject) response).optString("nickname");
				if (userInfo != null) {
					// 直接跳转至首页
					new UserBusiness(mActivity).saveThirdPartUserInfo(userInfo);
					new PreferStore(mActivity).saveThirdPartNickName(nickName);
					UplusUtils.toMainActivity(mActivity);
				} else {
					// 跳转至完善用户信息
					toCompleteUserInfo(openId, nickName);
				}
			}

			@Override
			public void onError(UiError e) {
				dissmissDialog();
				UplusUtils.showToast(mActivity, mActivity.getString(R.string.login_failed), Gravity.CENTER);
			}

			@Override
			public void onCancel() {
				dissmissDialog();
			}
		});
	}

	/**
	 * 去完善用户基本信息
	 * @param openId
	 * @param nickName
	 */
	private void toCompleteUserInfo(String openId, String nickName) {
		Intent intent = new Intent(mActivity, CompleteUserInfoAct.class);
		intent.putExtra("accountType", ACCOUNT_TYPE);
		intent.putExtra("openId", openId);
		intent.putExtra("name", nickName);
		// The result comes back to the calling activity's onActivityResult under request code
		// 1100.
		mActivity.startActivityForResult(intent, 1100);
	}

	private void dissmissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

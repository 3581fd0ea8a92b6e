/*
 * Drives Sina Weibo sign-in through the Umeng social service. login asks for OAuth, the returned
 * uid is looked up on the app's server in a worker thread, and then the platform profile is
 * fetched. If the server knows the account, the profile nickname is stored and the activity moves
 * to the main screen and finishes. Otherwise the profile is handed to CompleteUserInfoAct. The
 * owning activity must forward its onActivityResult here so the SSO handler can finish
 * authorization, and the field info carries the server result from the first lookup to the second.
 */
package com.midero.uplus.thirdpart.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.activity.CompleteUserInfoAct;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.thirdpart.QueryUserInfoListener;
import com.midero.uplus.thirdpart.ThirdPartConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

public class SinaHandler {
	private UMSocialService mController;
	private Activity mActivity;
	private UserInfo info = null;
	private ProgressDialog dialog;
	public SinaHandler(Activity activity) {
		this.mActivity = activity;
		dialog = new ProgressDialog(mActivity, ProgressDialog.DIALOG_NO_ICON);
		mController = UMServiceFactory.getUMSocialService("com.midero.login");
		// SSO gets a handler only on device models that are absent from
		// ThirdPartConfig.PHONE_TYPE_LIST; listed models get no SSO handler.
		if(openSsoLogin()){
			// 支持SSO
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
		}
		mController.getConfig().setSinaCallbackUrl("http://www.sample-vendor.example/index.html");
	}
	
	/**
	 * 是否开启SSO登录配置
	 */
	public boolean openSsoLogin() {
		// Compares the exact Build.MODEL string: any match disables SSO, and an empty list leaves
		// it enabled on every device.
		String phoneType = android.os.Build.MODEL;
		for(String value : ThirdPartConfig.PHONE_TYPE_LIST) {
			if(value.equals(phoneType)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 登录
	 */
	public void login() {
		// On success the bundle's uid starts the server lookup, while errors and cancels only show
		// a toast and go no further.
		mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onError(SocializeException exception, SHARE_MEDIA platform) {
				UplusUtils.showToast(mActivity,mActivity.getString(R.string.get_auth_failed), Gravity.CENTER);
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				getUserInfo(value.getString("uid"));
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				UplusUtils.showToast(mActivity,mActivity.getString(R.string.get_auth_canceled), Gravity.CENTER);
			}
		});
	}
	
	public void logout() {
		// Removes the stored Sina authorization; both callbacks are empty, so the outcome is never
		// reported to the user.
		mController.deleteOauth(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				
			}
		});
	}
	
	/**
	 * Only request codes with a matching configured SSO handler are passed on; any other code is
	 * ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
     * 获取第三方帐号具体信息
     * @param uId
     */
	private void getUserInfo(String uId) {
		// An empty or missing uid does nothing, so no dialog is shown and the sign-in silently
		// stops.
		if(!TextUtils.isEmpty(uId)) {
			dialog.setMessage(mActivity.getString(R.string.fetch_account_info));
			dialog.show();
			// The listener below is invoked on this worker thread, not on the UI thread.
			new UserInfoThread(uId,new QueryUserInfoListener() {
				
				@Override
				public void queryError() {
					dissmissDialog();
					UplusUtils.showToast(mActivity,
							mActivity.getString(R.string.login_failed), Gravity.CENTER);
				}
				
				@Override
				public void queryComplete(UserInfo userInfo) {
					// A null result leaves info unchanged, and info is never reset in this class,
					// so a value from an earlier lookup in the same handler decides the later
					// branch.
					if (userInfo != null) {
						info = userInfo;
					}
					getSINAUserInfo();
				}
			}).start();
		}
	}
	
	/**
     * 获取授权用户信息
     */
	private void getSINAUserInfo() {
		mController.getPlatformInfo(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener(){

			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> response) {
				// A status other than 200 or a null map skips all navigation, but the dialog is
				// still dismissed on every path.
				if (status == 200 && response != null) {
					doCompleteSuccess(response);
				}
				dissmissDialog();
			}
			
			protected void doCompleteSuccess(Map<String, Object> response) {
				// Exceptions from saving or navigating are only printed, which leaves the user on
				// the current screen.
				try {
					if (info != null) {
						// 直接跳转至首页
						UserBusiness ub = new UserBusiness(mActivity);
						ub.saveThirdPartUserInfo(info);
						String nickName = String.valueOf(response.get("screen_name"));
						if(nickName != null) {
							new PreferStore(mActivity).saveThirdPartNickName(nickName);
						}
						UplusUtils.toMainActivity(mActivity);
						mActivity.finish();
					} else {
						// 跳转至完善用户信息
						toCompleteUserInfo(response);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 去完善用户基本信息
	 * @param response
	 */
	private void toCompleteUserInfo(Map<String, Object> response) {
		// The uid is taken from the platform profile here, not from the OAuth bundle used for the
		// server lookup.
		String uId = String.valueOf(response.get("uid"));
		if(!TextUtils.isEmpty(uId)) {
			Intent intent = new Intent(mActivity,CompleteUserInfoAct.class);
			// Account type 3 is the same type that UserInfoThread sends to getUserInfoByOpenId.
			intent.putExtra("accountType", 3);
			intent.putExtra("openId", uId);
			intent.putExtra("name", String.valueOf(response.get("screen_name")));
			int sex = UplusUtils.parseInt(String.valueOf(response.get("gender")));
			intent.putExtra("sex", sex);
			// The result comes back to the owning activity under request code 1100.
			mActivity.startActivityForResult(intent, 1100);
		}
	}
	
	
	class UserInfoThread extends Thread {
		String openId; 
		QueryUserInfoListener listener;
		public UserInfoThread(String openId,QueryUserInfoListener listener) {
			this.openId = openId;
			this.listener = listener;
		}

		public void run() {
			UserBusiness ub = new UserBusiness(mActivity);
			try {
				UserInfo userInfo = ub.getUserInfoByOpenId(openId, 3);
				listener.queryComplete(userInfo);
			} catch (JsondataException e) {
				listener.queryError();
				e.printStackTrace();
			} catch (NetworkException e) {
				listener.queryError();
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				listener.queryError();
				e.printStackTrace();
			}
		}
	}
	
	private void dissmissDialog() {
		// The isShowing check makes a second call, or a call before show, do nothing.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

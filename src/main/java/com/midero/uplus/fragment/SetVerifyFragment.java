/*
 * Lets the user confirm a verification code for an account. A worker thread asks UserBusiness for
 * a code, stores it lowercased in authCode, and posts a result code to a Handler. The Handler
 * closes the progress dialog and either shows a toast or, on success, restarts the resend
 * countdown. The next-step button compares the trimmed, lowercased input with authCode and only on
 * a match reports ACTION_SET_VERIFY_DONE. account is read both for the prompt text and for the
 * request, so setAccount is expected before the view is built.
 */
package com.midero.uplus.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetVerifyFragment extends BaseFragment {

	private EditText input_verify;

	private Button verifyResendBtn;

	private String authCode;

	private String account;
	//账号类型
	private int accountType;

	private ProgressDialog ld;
	private TextView check_verify_code;

	/**
	 * A Handler built with no looper binds to the constructing thread's looper, so getAutoRunnable
	 * only posts here and all dialog, toast and view work happens on that thread.
	 */
	private Handler handler = new MyHandler();

	private class MyHandler extends Handler {
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR = 2;
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG = 1;
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS = 0;

		@Override
		public void handleMessage(Message msg) {
			// 界面已离开（如转屏重建），只关掉对话框
			if (!isAdded()) {
				// The dialog is closed even when the fragment is detached so it cannot stay on
				// screen, but the switch is skipped because getString and the views need an
				// attached fragment.
				ld.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS:
				ld.dismiss();
				// Success goes through setVerifyCode, which restarts the timer and locks the
				// resend button again for 60 seconds.
				setVerifyCode();
				break;
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR:
				ld.dismiss();
				showToast(getString(R.string.get_auth_code_failed));
				break;
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG:
				ld.dismiss();
				// Only a String payload is shown; any other payload just closes the dialog.
				if (msg.obj != null && msg.obj instanceof String) {
					String erromsg = (String) msg.obj;
					showToast(erromsg);
				}
				break;
			case Constant.NET_ERROR:
				ld.dismiss();
				showToast(getString(R.string.toakt_net_error));
				break;
			case Constant.NO_NET:
				ld.dismiss();
				showToast(getString(R.string.nonet_desc));
				break;
			}
		}
	}

	//请求验证码线程
	private Runnable getAutoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				UserBusiness ua=new UserBusiness(getActivity());
				Map<String, String> data = new HashMap<String, String>();
				data = ua.resGetAuthCode(account, 1);
				// An empty result map counts as a generic failure.
				if (data.size() < 1) {
					handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR);
				} else {
					authCode = data.get("resultData");
					LogUtil.d(TAG, "authCode received = " + (authCode != null));
					if (authCode != null) {
						// The code is lowercased with the same default locale that checkVerifyCode
						// uses, so matching ignores case: the server sends "Ab3D", which is stored
						// as "ab3d", and the input " AB3D " trims and lowercases to "ab3d".
						authCode = authCode.toLowerCase(Locale.getDefault());
					}

					if (!TextUtils.isEmpty(authCode)) {
						handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS);
					} else {

						// With no code, the server's errorMsg is preferred, and the generic
						// failure toast is the fallback.
						String erromsg = data.get("errorMsg");
						if (!TextUtils.isEmpty(erromsg)) {
							Message msg = handler.obtainMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG, erromsg);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR);
						}

					}
				}
			} catch (JsondataException e) {
				handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR);
				e.printStackTrace();
			} catch (NetworkException e) {
				handler.sendEmptyMessage(Constant.NET_ERROR);
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(Constant.NO_NET);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_verify_fragment, container, false);
		initView(view);
		initListener();
		return view;

	}

	private void initView(View view) {
		input_verify = (EditText) view.findViewById(R.id.input_verify);
		Button next = (Button) view.findViewById(R.id.next_step);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkVerifyCode()) {
					tosetname();
				}
			}
		});

		verifyResendBtn = (Button) view.findViewById(R.id.verify_btn_resend);
		verifyResendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerify();
			}
		});
		// The dialog is created once per view and reused by every resend.
		ld = new ProgressDialog(getActivity(), ProgressDialog.DIALOG_NO_ICON);

		check_verify_code = (TextView) view.findViewById(R.id.check_verify_code);

		// The countdown starts as soon as the view is built, so resend is locked for the first 60
		// seconds.
		setVerifyCode();
	}

	/**
	 * The dialog is shown before the thread starts, so the Handler's dismiss has something to
	 * close. After a failure the timer is not restarted, so the button stays enabled for a retry.
	 */
	private void getVerify() {
		
		ld.setMessage(getString(R.string.toast_send_code));
		ld.show();
		new Thread(getAutoRunnable).start();
		
	}

	private void tosetname() {
		getRegisterFragmentInterface().onFragmentAction(FragmentActionInterface.ACTION_SET_VERIFY_DONE, null);
	}

	private void initListener() {

	}

	/**
	 * 判断验证码
	 * 
	 * @return
	 */
	private boolean checkVerifyCode() {

		String selfVerfiyCode = input_verify.getText().toString().trim().toLowerCase(Locale.getDefault());
		LogUtil.d(TAG, "selfVerifyCode length = " + selfVerfiyCode.length());
		LogUtil.d(TAG, "serverVerfiyCode received = " + (authCode != null));
		if (selfVerfiyCode == null || selfVerfiyCode.length() == 0) {
			UplusUtils.showToast(getActivity(), getString(R.string.toast_input_code), Gravity.CENTER);
			return false;
		} else if (!selfVerfiyCode.equals(authCode)) {
			UplusUtils.showToast(getActivity(), getString(R.string.toast_error_code), Gravity.CENTER);
			return false;

		}
		return true;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * getAutoRunnable reads this field each time it sends, so a replacement handler receives all
	 * later results.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void setVerifyCode() {
		check_verify_code.setText(getString(R.string.toast_stringbuffer_07)+account+getString(R.string.toast_stringbuffer_02));
		
		
		mc.start();
		
	}


	/**
	 * 验证码重新发送倒计时
	 */
	private MideRoCount mc = new MideRoCount(60 * 1000, 1000);

	private class MideRoCount extends CountDownTimer {

		public MideRoCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Only onFinish re-enables the button; each onTick keeps it disabled.
			verifyResendBtn.setEnabled(true);
			verifyResendBtn.setText(getString(R.string.get_auto_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			verifyResendBtn.setEnabled(false);
			verifyResendBtn.setText(getString(R.string.again_get_auto_code, millisUntilFinished / 1000));

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching verifyResendBtn after the fragment is
		// destroyed.
		mc.cancel();
		LogUtil.d(TAG, "onDestroy");
	}
}

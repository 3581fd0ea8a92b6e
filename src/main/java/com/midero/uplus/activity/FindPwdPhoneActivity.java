/*
 * Runs a password reset by phone number in three stages: request a code, check the code, then set
 * a new password. Input panels are shown one after another as the stages succeed. Click handlers
 * validate the fields, show the progress dialog and start a thread for the matching runnable. Each
 * runnable calls UserBusiness and posts a numeric code that handleMessage acts on. A sixty-second
 * countdown locks the resend button after a successful send. Fields hold the account, code, new
 * password and error texts that both threads use.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 找回密码界面
 */
public class FindPwdPhoneActivity extends BaseActivity {
	private EditText findpwd_input_phone;
	private EditText findpwd_input_verif;
	private EditText findpwd_input_newpwd;
	private Button reset_pwd_getverf;
	private LinearLayout inputphone;
	private LinearLayout inputverf;
	private LinearLayout inputnewpwd;
	private Button reset_pwd_sendver;
	private Button reset_pwd_next;
	private Button reset_pwd_donep;
	private UserBusiness ub;
	private MideRoCount mc;
	ProgressDialog cpd;
	/**
	 * Holds the most recent send-code reply. It is replaced on each request, unlike the local maps
	 * in the other two runnables.
	 */
	Map<String, String> codemap = new HashMap<String, String>();
	/**
	 * account is set by ValidateForm, and getAccount falls back to the field when account is
	 * empty. newPassword is set by checkpwdCode before doneRunnable reads it.
	 */
	private String account, newPassword;
	String authCode;
	private FrameLayout find_rootname_phone;
	/**
	 * Written on a worker thread just before code 1, 3 or 5 is posted, and read on the UI thread
	 * in handleMessage.
	 */
	String errorMsg, errorMsg1, errorMsg3;

	/**
	 * @description 获取验证码线程
	 */
	private Runnable getcodeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The phone flow passes 1 as the second argument, where the email flow passes 0.
				codemap = ub.sendAuthCodeOfFindPwd(account, 1);
				// "110" means success and posts 0. A missing resultCode posts NET_ERROR. A
				// non-empty errorMsg then posts 1 as a separate message.
				if ("110".equals(codemap.get("resultCode"))) {
					handler.sendEmptyMessage(0);
				} else if (codemap.get("resultCode") == null) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}
				errorMsg = codemap.get("errorMsg");
				if (!TextUtils.isEmpty(errorMsg)) {
					handler.sendEmptyMessage(1);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				handler.sendEmptyMessage(Constant.NET_ERROR);
			} catch (NetworkConnectException e) {
				// Here both network exception types post NET_ERROR, while the other two runnables
				// map NetworkConnectException to NO_NET.
				handler.sendEmptyMessage(Constant.NET_ERROR);
			}
		}
	};
	/**
	 * @description 校验验证码线程
	 */
	private Runnable checkcodeRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String>map=new HashMap<String, String>();
			try {
				// getAccount returns the stored number from the send step, and re-reads the field
				// only if that value is null or empty.
				map = ub.checkAuthCodeOfFindPwd(getAccount(), authCode);
				if ("110".equals(map.get("resultCode"))) {
					// Success moves the user from the code panel to the new-password panel.
					handler.sendEmptyMessage(2);
				} else if (map.get("resultCode") == null) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}
				errorMsg1 = map.get("errorMsg");
				if (!TextUtils.isEmpty(errorMsg1)) {
					handler.sendEmptyMessage(3);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				handler.sendEmptyMessage(Constant.NET_ERROR);
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(Constant.NO_NET);
			}
		}
	};

	/**
	 * 重置密码线程
	 */
	private Runnable doneRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String>map=new HashMap<String, String>();
			try {
				// This call can also throw NoSuchAlgorithmException, which is printed at 531.
				map = ub
						.updatePasswordOfFindPwd(getAccount(), newPassword);
				if ("110".equals(map.get("resultCode"))) {
					handler.sendEmptyMessage(4);
				} else if (map.get("resultCode") == null) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}
				errorMsg3 = map.get("errorMsg");
				if (!TextUtils.isEmpty(errorMsg3)) {
					handler.sendEmptyMessage(5);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				handler.sendEmptyMessage(Constant.NET_ERROR);
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(Constant.NO_NET);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwdphone);
		initView();
	}

	private void initView() {
		cpd = new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);
		ub = new UserBusiness(this);
		// 60000 ms in total with 1000 ms ticks, which is roughly one label update per second for a
		// minute.
		mc = new MideRoCount(60000, 1000);
		reset_pwd_getverf = (Button) findViewById(R.id.reset_pwd_getverf);
		reset_pwd_sendver = (Button) findViewById(R.id.reset_pwd_sendver);
		reset_pwd_next = (Button) findViewById(R.id.reset_pwd_next);
		reset_pwd_donep = (Button) findViewById(R.id.reset_pwd_donep);
		findpwd_input_phone = (EditText) findViewById(R.id.findpwd_input_phones);
		findpwd_input_verif = (EditText) findViewById(R.id.findpwd_input_verif);
		findpwd_input_newpwd = (EditText) findViewById(R.id.findpwd_input_newpwd);
		inputphone = (LinearLayout) findViewById(R.id.inputphone);
		inputverf = (LinearLayout) findViewById(R.id.inputverf);
		inputnewpwd = (LinearLayout) findViewById(R.id.inputnewpwd);
		find_rootname_phone = (FrameLayout) findViewById(R.id.find_rootname_phone);
		reset_pwd_getverf.setOnClickListener(this);
		reset_pwd_sendver.setOnClickListener(this);
		reset_pwd_next.setOnClickListener(this);
		reset_pwd_donep.setOnClickListener(this);
		// Clicking the root layout moves focus onto it, pulling focus out of the inputs.
		find_rootname_phone.setOnClickListener(this);
		findpwd_input_newpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Toast only, with no truncation. Every edit that leaves the text longer than 16
				// characters shows the warning again.
				if (s.length() > 16) {
					UplusUtils.showToast(FindPwdPhoneActivity.this,
							getString(R.string.toast_max_pwd),
							Gravity.CENTER);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_rootname_phone:
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			break;
		case R.id.reset_pwd_getverf:
			// 获取验证码
			getAutoCode();
			break;
		case R.id.reset_pwd_sendver:
			// Resend uses the same validated path as the first request.
			getAutoCode();
			break;
		case R.id.reset_pwd_next:
			// The auth code must pass the local check before the check thread is started.
			if (inputAutoCode()) {
				CheckAutoCode();
			}
			break;
		case R.id.reset_pwd_donep:
			// The new password is checked locally before the update thread starts. checkpwdCode
			// also stores it in newPassword.
			if (checkpwdCode()) {
				Updatenewpwd();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismissed before the switch, so any posted code closes the dialog.
		cpd.dismiss();
		switch (msg.what) {
		case 0:
			inputphone.setVisibility(View.GONE);
			inputverf.setVisibility(View.VISIBLE);
			// The countdown starts only after a send succeeds, and it then controls the resend
			// button.
			mc.start();
			break;
		case 1:
			UplusUtils.showToast(FindPwdPhoneActivity.this, errorMsg,
					Gravity.CENTER);
			break;
		case 2:
			inputverf.setVisibility(View.GONE);
			inputnewpwd.setVisibility(View.VISIBLE);
			break;
		case 3:
			UplusUtils.showToast(FindPwdPhoneActivity.this, errorMsg1,
					Gravity.CENTER);
			break;
		case 4:
			// Unlike the email flow, success shows a toast before the activity finishes.
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.reset_pwd_success),
					Gravity.CENTER);
			finish();
			break;
		case 5:
			UplusUtils.showToast(FindPwdPhoneActivity.this, errorMsg3,
					Gravity.CENTER);
			break;
		case Constant.NET_ERROR:
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toakt_net_error), Gravity.CENTER);
			break;
		case Constant.NO_NET:
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.nonet_desc), Gravity.CENTER);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */

	private void getAutoCode() {
		// Validation fills account, which getcodeRunnable reads on the new thread, so it must run
		// first.
		if (ValidateForm()) {
			cpd.setMessage(getString(R.string.toast_send_code));
			cpd.show();
			new Thread(getcodeRunnable).start();
		}
	}
	/**
	 * 设置新密码
	 */

	private void Updatenewpwd() {
		cpd.setMessage(getString(R.string.reset_pwding));
		cpd.show();
		new Thread(doneRunnable).start();
	}

	/**
	 * 校验验证码
	 */
	private void CheckAutoCode() {
		cpd.setMessage(getString(R.string.check_autoing));
		cpd.show();
		new Thread(checkcodeRunnable).start();
	}

	/**
	 * 验证重置密码
	 */
	private boolean checkpwdCode() {
		newPassword = findpwd_input_newpwd.getText().toString().trim();
		// The checks run in order: empty, then shorter than 6, then matchPwd. For example, "12345"
		// gets the minimum-length toast. The 16-character warning from the watcher is not enforced
		// here.
		if (newPassword == null || newPassword.length() == 0) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_null_pwd),
					Gravity.CENTER);
		} else if (newPassword.length() < 6) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_min_pwd),
					Gravity.CENTER);
		} else if (!UplusUtils.matchPwd(newPassword)) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_pwd_format),
					Gravity.CENTER);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 验证输入的验证码
	 */

	private boolean inputAutoCode() {
		authCode = findpwd_input_verif.getText().toString().trim();
		if (authCode == null || authCode.length() == 0) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_input_code),
					Gravity.CENTER);
		} else if (!UplusUtils.matchPwd(authCode)) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_format_auth),
					Gravity.CENTER);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 	验证当前的电话号码
	 */

	private boolean ValidateForm() {
		// account is stored before validation, so it may hold a rejected number that getAccount
		// will later return.
		account = findpwd_input_phone.getText().toString().trim();
		if (account == null || account.length() == 0) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_input_newaccount),
					Gravity.CENTER);
		} else if (!UplusUtils.matchPhone(account)) {
			UplusUtils.showToast(FindPwdPhoneActivity.this,
					getString(R.string.toast_reight_phone),
					Gravity.CENTER);
		} else {
			return true;
		}
		return false;
	}

	public String getAccount() {
		// Unlike the email flow's getter, this also re-reads the field when account is empty, not
		// just when it is null.
		if (account == null || account.length() == 0) {
			account = findpwd_input_phone.getText().toString().trim();
		}
		return account;
	}

	class MideRoCount extends CountDownTimer {
		public MideRoCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			reset_pwd_sendver.setEnabled(true);
			reset_pwd_sendver.setText(getString(R.string.get_auto_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled on every tick and labeled with the seconds left. For example,
			// 30999 / 1000 = 30. onFinish enables it again.
			reset_pwd_sendver.setEnabled(false);
			reset_pwd_sendver.setText(getString(
					R.string.again_get_auto_code, millisUntilFinished / 1000));

		}
	}

}

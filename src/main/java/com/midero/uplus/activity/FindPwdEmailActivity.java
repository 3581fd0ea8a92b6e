/*
 * Runs a three-step password reset by email: send a code to the address, check the code, then set
 * a new password. Each button click validates input on the UI thread, shows the progress dialog
 * and starts a new thread running one of three runnables. Each runnable calls UserBusiness and
 * posts an integer code through the inherited handler, and handleMessage switches on that code.
 * Success codes 0, 2 and 4 hide one input panel and show the next, or finish. The account, auth
 * code, new password and error texts are fields that the worker threads and the UI thread share.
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

public class FindPwdEmailActivity extends BaseActivity {
	private LinearLayout inputemail;
	private LinearLayout inputverf_email;
	private LinearLayout inputnewpwd_email;
	private EditText findpwd_input_email;
	private EditText findpwd_input_verif_email;
	private EditText findpwd_input_newpwd_email;
	private Button reset_pwd_getverf_email;
	private Button reset_pwd_sendver_email;
	private Button reset_pwd_next_email;
	private Button reset_pwd_donemail;
	private UserBusiness ub;
	/**
	 * Sixty-second countdown. It starts only when a code has been sent, and it locks and relabels
	 * the resend button while it runs.
	 */
	private MideRoCount mc;
	/**
	 * Shown before every worker thread starts. handleMessage dismisses it for every incoming code.
	 */
	ProgressDialog cpd;
	/**
	 * Set by ValidateForm on each send attempt. Later steps reach it through getUseremail.
	 */
	private String account;
	private String newPassword;
	private String authCode;
	private FrameLayout find_rootname_email;
	/**
	 * Each runnable has its own error field. The runnable writes it, posts code 1, 3 or 5, and
	 * handleMessage then reads it for the toast.
	 */
	private String errorMsg, errorMsg1, errorMsg3;

	/**
	 * @description 获取验证码线程
	 */
	private Runnable getcodeRunnable = new Runnable() {
		@Override
		public void run() {
			// A resultCode of "110" posts 0 and a missing resultCode posts NET_ERROR. The errorMsg
			// check runs after either branch, so a reply with no resultCode but with an errorMsg
			// posts both NET_ERROR and 1.
			Map<String, String>map=new HashMap<String,String>();
			try {
				// The email flow passes 0 here, where the phone flow passes 1.
				map = ub.sendAuthCodeOfFindPwd(account, 0);
				if ("110".equals(map.get("resultCode"))) {
					handler.sendEmptyMessage(0);
				} else if (map.get("resultCode") == null) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}
				errorMsg = map.get("errorMsg");
				if (!TextUtils.isEmpty(errorMsg)) {
					handler.sendEmptyMessage(1);
				}
			} catch (JsondataException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				// NetworkException maps to NET_ERROR and NetworkConnectException maps to NO_NET. A
				// JsondataException is only printed.
				handler.sendEmptyMessage(Constant.NET_ERROR);
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(Constant.NO_NET);
			}
		}
	};
	/**
	 * @description 校对验证码线程
	 */
	private Runnable checkcodeRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String>map=new HashMap<String,String>();
			try {
				// getUseremail returns the account stored at the send step if there is one. It
				// does not re-read the field.
				map = ub.checkAuthCodeOfFindPwd(getUseremail(), authCode);
				if ("110".equals(map.get("resultCode"))) {
					// Code 2 swaps the code panel for the new-password panel.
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
	 * @description 重置密码线程
	 */
	private Runnable doneRunnable = new Runnable() {
		@Override
		public void run() {
			Map<String, String>map=new HashMap<String,String>();
			try {
				// Besides the network and JSON exceptions, this call can throw
				// NoSuchAlgorithmException, which is printed at 130.
				map = ub
						.updatePasswordOfFindPwd(getUseremail(), newPassword);
				if ("110".equals(map.get("resultCode"))) {
					// Code 4 closes the activity without a success toast.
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
		setContentView(R.layout.findpwdemail);
		initView();
		initEvents();
	}

	private void initView() {
		find_rootname_email = (FrameLayout) findViewById(R.id.find_rootname_email);
		reset_pwd_getverf_email = (Button) findViewById(R.id.reset_pwd_getverf_email);
		reset_pwd_sendver_email = (Button) findViewById(R.id.reset_pwd_sendver_email);
		reset_pwd_next_email = (Button) findViewById(R.id.reset_pwd_next_email);
		reset_pwd_donemail = (Button) findViewById(R.id.reset_pwd_donemail);
		cpd = new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);
		ub = new UserBusiness(this);
		// 60000 ms in total with 1000 ms ticks, which gives about 60 label updates.
		mc = new MideRoCount(60000, 1000);
		findpwd_input_email = (EditText) findViewById(R.id.findpwd_input_email);
		findpwd_input_verif_email = (EditText) findViewById(R.id.findpwd_input_verif_emails);
		findpwd_input_newpwd_email = (EditText) findViewById(R.id.findpwd_input_newpwd);
		inputemail = (LinearLayout) findViewById(R.id.inputemail);
		inputverf_email = (LinearLayout) findViewById(R.id.inputverf_email);
		inputnewpwd_email = (LinearLayout) findViewById(R.id.inputnewpwd_email);
		reset_pwd_getverf_email.setOnClickListener(this);
		reset_pwd_sendver_email.setOnClickListener(this);
		reset_pwd_next_email.setOnClickListener(this);
		reset_pwd_donemail.setOnClickListener(this);
		// Clicks on the root layout go to onClick, which moves focus onto the layout.
		find_rootname_email.setOnClickListener(this);
		findpwd_input_newpwd_email.addTextChangedListener(new TextWatcher() {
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
				// This only warns and does not truncate the text. The check runs after every edit,
				// so typing a 17th and then an 18th character shows the toast twice.
				if (s.length() > 16) {
					UplusUtils.showToast(FindPwdEmailActivity.this,
							getString(R.string.toast_max_pwd),
							Gravity.CENTER);
				}
			}
		});
		findpwd_input_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The warning fires on every change while the address is longer than 40
				// characters. The text is not cut.
				if (s.length() > 40) {
					UplusUtils.showToast(FindPwdEmailActivity.this,
							getString(R.string.right_email),
							Gravity.CENTER);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	public String getUseremail() {
		// The field is read only when account is still null. Once ValidateForm has run, edits made
		// to the field after the send step are ignored.
		if (account == null) {
			account = findpwd_input_email.getText().toString().trim();
		}
		return account;
	}

	private void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_rootname_email:
			// The root becomes focusable and takes focus, which draws focus away from the
			// EditTexts.
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			break;
		case R.id.reset_pwd_getverf_email:
			getAutoCode();
			break;
		case R.id.reset_pwd_sendver_email:
			// 重发验证码
			getAutoCode();
			break;
		case R.id.reset_pwd_next_email:
			// The auth code is validated locally before any thread starts.
			if (inputAutoCode()) {
				CheckAutoCode();
			}
			break;
		case R.id.reset_pwd_donemail:
			// 重设密码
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
		// The dialog is dismissed first, so every code closes it, including error codes and
		// unknown codes.
		cpd.dismiss();
		switch (msg.what) {
		case 0:
			inputemail.setVisibility(View.GONE);
			inputverf_email.setVisibility(View.VISIBLE);
			// The countdown starts only after a confirmed send. Until then the resend button keeps
			// its layout label.
			mc.start();
			break;
		case 1:
			UplusUtils.showToast(FindPwdEmailActivity.this, errorMsg,
					Gravity.CENTER);
			break;
		case 2:
			inputverf_email.setVisibility(View.GONE);
			inputnewpwd_email.setVisibility(View.VISIBLE);
			break;
		case 3:
			UplusUtils.showToast(FindPwdEmailActivity.this, errorMsg1,
					Gravity.CENTER);
			break;
		case 4:
			finish();
			break;
		case 5:
			UplusUtils.showToast(FindPwdEmailActivity.this, errorMsg3,
					Gravity.CENTER);
			break;
		case Constant.NET_ERROR:
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toakt_net_error), Gravity.CENTER);
			break;
		case Constant.NO_NET:
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.nonet_desc), Gravity.CENTER);
			break;
		default:
			break;
		}
	}

	/**
	 * @description 获取验证码
	 */
	private void getAutoCode() {
		// ValidateForm stores account, which getcodeRunnable reads on the new thread. Validation
		// must therefore come before the thread starts.
		if (ValidateForm()) {
			cpd.setMessage(getString(R.string.toast_send_code));
			cpd.show();
			new Thread(getcodeRunnable).start();
		}
	}

	/**
	 * @description 设置新密码
	 */
	private void Updatenewpwd() {
		cpd.setMessage(getString(R.string.reset_pwding));
		cpd.show();
		new Thread(doneRunnable).start();
	}

	/**
	 * @description 验证验证码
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
		newPassword = findpwd_input_newpwd_email.getText().toString().trim();
		// The checks run in order: empty, then shorter than 6, then matchPwd. For example, "abc"
		// fails the length-6 check and gets the minimum-length toast. The 16-character limit is
		// not checked here.
		if (newPassword == null || newPassword.length() == 0) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_null_pwd),
					Gravity.CENTER);
		} else if (newPassword.length() < 6) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_min_pwd),
					Gravity.CENTER);
		} else if (!UplusUtils.matchPwd(newPassword)) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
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
		authCode = findpwd_input_verif_email.getText().toString().trim();
		// The code is checked with the same matchPwd rule that is used for passwords.
		if (authCode == null || authCode.length() == 0) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_input_code),
					Gravity.CENTER);
		} else if (!UplusUtils.matchPwd(authCode)) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_format_auth),
					Gravity.CENTER);
		} else {
			return true;
		}
		return false;
	}

	private boolean ValidateForm() {
		// account is overwritten even when validation fails. The value is then invalid, but
		// getUseremail may still return it later.
		account = findpwd_input_email.getText().toString().trim();
		if (account == null || account.length() == 0) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_input_newaccount),
					Gravity.CENTER);
		} else if (!UplusUtils.matchEmail(account)) {
			UplusUtils.showToast(FindPwdEmailActivity.this,
					getString(R.string.toast_reight_email),
					Gravity.CENTER);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Drives the resend button's label and enabled state for the duration given in initView.
	 */
	class MideRoCount extends CountDownTimer {
		public MideRoCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			reset_pwd_sendver_email.setEnabled(true);
			reset_pwd_sendver_email.setText(getString(R.string.get_auto_code));

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button shows the whole seconds left, for example 59400 / 1000 = 59. It stays
			// disabled until onFinish enables it again.
			reset_pwd_sendver_email.setEnabled(false);
			reset_pwd_sendver_email.setText(getString(
					R.string.again_get_auto_code, millisUntilFinished / 1000));
		}
	}
}

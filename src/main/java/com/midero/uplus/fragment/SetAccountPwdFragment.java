/*
 * Collects a phone number or email address and a password for registration, checks them, and
 * passes them on to the hosting registration flow. The two radio buttons set accountType and
 * reconfigure the account field. The next button runs checkForm and then starts a worker thread:
 * for email it checks whether the account already exists, and for phone it requests an auth code.
 * The worker threads post message codes to MyHandler, which dismisses the progress dialog and then
 * either shows a toast or calls toSetName or nextToVerfiy. Those two methods send the values
 * through getRegisterFragmentInterface().onFragmentAction.
 */
package com.midero.uplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;

import com.midero.uplus.R;
import com.midero.uplus.activity.RegisterAgreementActivity;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.TextWatcherAdapter;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CleanableEditText;
import com.midero.uplus.widget.ProgressDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class SetAccountPwdFragment extends BaseFragment {
	// 账号、密码输入框
	private EditText accountEditText, pwdEditText;
	// 注册方式切换，默认为手机注册
	private RadioButton phoneRegisterBtn, emailRegisterBtn;
	// 下一步
	private Button nextStepBtn;
	// 获取信息
	private View sendMsgInfoText;
	// 同意协议
	private CompoundButton checkImg;
	// 用户协议链接
	private View mideroProtocolLink;
	/**
	 * Shown before each worker thread starts and dismissed by MyHandler when the result message
	 * arrives.
	 */
	private ProgressDialog ld;
	/**
	 * Filled by getAccount and getPassword on the main thread. The worker runnables read account,
	 * so it holds the value that checkForm validated just before the thread started.
	 */
	private String account, password;
	/**
	 * Written by getAutoRunnable on its worker thread and read by nextToVerfiy only after the
	 * success message reaches the handler.
	 */
	private String authCode;
	/**
	 * 1 means phone registration and 0 means email. It picks the branch in the next-button click,
	 * is sent to the host in params, and its initial value decides which radio button is checked
	 * at the end of initListener.
	 */
	private int accountType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_account_pwd_layout,
				container, false);
		// The views must exist before initListener, because that method attaches listeners to them
		// and checks a radio button.
		initView(view);
		initListener();
		return view;
	}

	private void initView(View view) {
		checkImg = ((CompoundButton) view.findViewById(R.id.check_img));
		accountEditText = (EditText) view.findViewById(R.id.input_un);
		pwdEditText = (EditText) view.findViewById(R.id.input_pd);
		phoneRegisterBtn = (RadioButton) view.findViewById(R.id.phone_register);
		emailRegisterBtn = (RadioButton) view.findViewById(R.id.email_register);
		nextStepBtn = (Button) view.findViewById(R.id.next_to_verfy);
		sendMsgInfoText = view.findViewById(R.id.send_msg_info);
		mideroProtocolLink = view.findViewById(R.id.midero_protocol);
		ld = new ProgressDialog(getActivity(), ProgressDialog.DIALOG_NO_ICON);
	}

	private void initListener() {
		phoneRegisterBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setPhoneTittle();
							// 输入手机号开始注册数据统计日志
							DataCollectionHelper.onEvent(
									DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_ACCOUNT,
									"page_register_phone_account",
									"");
							accountEditText
									.setHint(getString(R.string.register_init_et_phone));
							// Phone mode allows only digits and caps the length at 11 characters.
							accountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
							// Both fields are cleared so that a value typed for the other mode is
							// not carried over.
							accountEditText.setText(null);
							pwdEditText.setText(null);
							accountEditText.requestFocus();
							accountEditText
									.setFilters(new InputFilter[] { new LengthFilter(
											11) });
							accountType = 1;
							// The two buttons are kept exclusive here by hand. The unchecked
							// button's listener fires with isChecked false and does nothing.
							emailRegisterBtn.setChecked(false);
							// 输入手机号注册数据统计日志
							DataCollectionHelper.onEvent(
									DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_ACCOUNT,
									"page_register_phone_account",
									"");
						}
					}
				});
		emailRegisterBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							setEmailTittle();
							DataCollectionHelper.onEvent(
									DataCollectionEventIdRelation.PAGE_REGISTER_EMAIL_ACCOUNT,
									"page_register_email_account",
									"");
							accountEditText
									.setHint(getString(R.string.register_init_str_mail));
							accountEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
							accountEditText.setText(null);
							pwdEditText.setText(null);
							accountEditText.requestFocus();
							// The 40-character cap matches the limit checked by the account text
							// watcher below.
							accountEditText
									.setFilters(new InputFilter[] { new LengthFilter(
											40) });
							accountType = 0;
							phoneRegisterBtn.setChecked(false);
							DataCollectionHelper.onEvent(
									DataCollectionEventIdRelation.PAGE_REGISTER_EMAIL_ACCOUNT,
									"page_register_email_account",
									"");
						}
					}
				});
		nextStepBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If validation fails, checkForm has already shown a toast and the click does
				// nothing more.
				if (checkForm()) {
					if (accountType == 0) {
						// 邮箱注册
						account = getAccount();
						checkEmailAccount();
					} else {
						// getVerify runs checkForm again before it starts the auth-code request.
						getVerify();
					}
				}
			}
		});
		mideroProtocolLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RegisterAgreementActivity.class);
				startActivity(intent);
			}
		});
		accountEditText.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// In email mode the toast appears whenever the text changes while it is 40
				// characters long, which is the cap set by the email LengthFilter.
				if (accountType == 0
						&& s.length() >= 40) {
					showToast(getString(R.string.right_email));
				}
				
			}
			
		});
		pwdEditText.addTextChangedListener(new TextWatcherAdapter() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// The password has no length filter, so the toast repeats on every change at 16
				// characters or more. For example, typing the 17th character shows it again.
				if (s.length() >= 16) {
					showToast(getString(R.string.toast_max_pwd));
				}
			}
		});
		// Placed after the listeners are registered so that checking the button runs its listener
		// and sets up the account field. With the initial value 1, the phone button is checked.
		if (accountType == 0) {
			emailRegisterBtn.setChecked(true);
		} else {
			phoneRegisterBtn.setChecked(true);
		}
	}

	public String getAccount() {
		// Trimmed so that surrounding spaces do not fail matchPhone or matchEmail. The password is
		// not trimmed, so spaces in it count toward its length.
		account = accountEditText.getText().toString().trim();
		return account;
	}

	private String getPassword() {
		password = pwdEditText.getText().toString();
		return password;
	}

	/**
	 * Runs the checks in order: empty account, account format, empty password, length under 6,
	 * matchPwd, and the agreement checkbox. Only the first failure gets a toast. For example, the
	 * password "abc12" has 5 characters and gets toast_min_pwd.
	 */
	private boolean checkForm() {
		boolean whetherCheckTrue = false;
		account = getAccount();
		password = getPassword();
		boolean isChecked = checkImg.isChecked();
		if (account == null || account.length() == 0) {
			UplusUtils.showToast(getActivity(),
					getString(R.string.toakt_input_account), Gravity.CENTER);
		} else {
			if (UplusUtils.matchPhone(account) || UplusUtils.matchEmail(account)) {
				if (password == null || password.length() == 0) {
					UplusUtils.showToast(getActivity(),
							getString(R.string.toakt_input_pwd), Gravity.CENTER);
				} else if (password.length() < 6) {
					UplusUtils.showToast(getActivity(),
							getString(R.string.toast_min_pwd), Gravity.CENTER);
				} else if (!UplusUtils.matchPwd(password)) {
					UplusUtils.showToast(getActivity(),
							getString(R.string.toast_pwd_format), Gravity.CENTER);
				} else if (isChecked == false) {
					UplusUtils.showToast(getActivity(),
							getString(R.string.toast_protocol_str),
							Gravity.CENTER);
				} else {
					whetherCheckTrue = true;
				}
			} else {
				UplusUtils.showToast(getActivity(),
						getString(R.string.toakt_input_true_account), Gravity.CENTER);
			}
		}
		return whetherCheckTrue;

	}

	private void setPhoneTittle() {
		// Phone mode shows send_msg_info. Email mode hides it with INVISIBLE, so its layout space
		// stays reserved.
		sendMsgInfoText.setVisibility(View.VISIBLE);
	}

	private void setEmailTittle() {
		sendMsgInfoText.setVisibility(View.INVISIBLE);
	}

	private void getVerify() {
		if (checkForm()) {
			// The dialog is shown before the thread starts, and MyHandler dismisses it once the
			// result message arrives.
			ld.setMessage(getString(R.string.toast_send_code));
			ld.show();
			// 获取验证码
			new Thread(getAutoRunnable).start();
		}
	}

	private void checkEmailAccount() {
		// No checkForm here, because the click handler ran it just before calling this method.
		ld.setMessage(getString(R.string.toast_check_account));
		ld.show();
		new Thread(checkAccountRunnable).start();
	}

	/**
	 * Email path, reached after the account check finds no existing account. It re-reads both
	 * fields and reports ACTION_SET_ACCOUNT_PWD_DONE with the account, password and type.
	 */
	private void toSetName() {
		String account = getAccount();
		String pwd = getPassword();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_KEY_ACCOUNT,
				account);
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_KEY_PWD, pwd);
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_ACCOUNT_TYPE,
				accountType);
		this.getRegisterFragmentInterface().onFragmentAction(
				FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE, params);
	}

	/**
	 * Phone path, reached after an auth code arrives. It sends the same values as toSetName plus
	 * authCode, under the TO_VERIFY action.
	 */
	private void nextToVerfiy() {
		String account = getAccount();
		String pwd = getPassword();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_KEY_ACCOUNT,
				account);
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_KEY_PWD, pwd);
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_DONE_ACCOUNT_TYPE,
				accountType);
		params.put(FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_TO_VERIFY_AUTH_CODE,
				authCode);
		this.getRegisterFragmentInterface().onFragmentAction(
				FragmentActionInterface.ACTION_SET_ACCOUNT_PWD_TO_VERIFY, params);
	}

	/**
	 * Runs off the main thread and reports only through handler messages. A true result means the
	 * email is already registered, which is mapped to CHECK_ACCOUNT_FAILED.
	 */
	private Runnable checkAccountRunnable = new Runnable() {

		@Override
		public void run() {
			UserBusiness userBusiness = new UserBusiness(getActivity());
			try {
				boolean isHaveAccount = userBusiness
						.checkEmailAccount(account);
				if (isHaveAccount) {
					handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_CHECK_ACCOUNT_FAILED);
				} else {
					handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_CHECK_ACCOUNT_SUCCESS);
				}
				LogUtil.d(TAG, "checkAccountRunnable isHaveAccount = "
						+ isHaveAccount);
			} catch (JsondataException e) {
				// JSON failures post FAILED. The handler only dismisses the dialog for that code
				// and shows no toast.
				handler.sendEmptyMessage(MyHandler.FAILED);
				e.printStackTrace();
			} catch (NetworkException e) {
				handler.sendEmptyMessage(Constant.NET_ERROR);
				e.printStackTrace();
			} catch (NetworkConnectException e) {
				handler.sendEmptyMessage(Constant.NO_NET);
				e.printStackTrace();
			} catch (JSONException e) {
				handler.sendEmptyMessage(MyHandler.FAILED);
				e.printStackTrace();
			}
		}
	};

	private Runnable getAutoRunnable = new Runnable() {

		// 获取验证码
		@Override
		public void run() {
			try {
				UserBusiness ua = new UserBusiness(getActivity());
				Map<String, String> map = new HashMap<String, String>();
				// An empty map is treated as failure. Otherwise the code is read from
				// "resultData", and a server message from "errorMsg" is used as the fallback.
				map = ua.resGetAuthCode(account, 1);
				if (map.size() < 1) {
					handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR);
				} else {
					authCode = map.get("resultData");
					LogUtil.d(TAG, "authCode = " + authCode);
					// The null check comes before toLowerCase, which uses the default locale. The
					// isEmpty test below then covers both null and "".
					if(authCode!=null){
						authCode = authCode.toLowerCase(Locale.getDefault());
					}
					if (!TextUtils.isEmpty(authCode)) {
						handler.sendEmptyMessage(MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS);
					} else {
						String erromsg = map.get("errorMsg");
						if (!TextUtils.isEmpty(erromsg)) {
							// The server's error text travels to the handler in msg.obj.
							Message msg = handler.obtainMessage(
									MyHandler.HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG,
									erromsg);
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

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * messages from the worker threads are processed on that thread.
	 */
	private Handler handler = new MyHandler();

	/**
	 * Maps each result code to dialog dismissal plus a toast or the next step. It also handles
	 * Constant.NET_ERROR and Constant.NO_NET from both runnables.
	 */
	private class MyHandler extends Handler {
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS = 0;
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG = 1;
		public static final int HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR = 2;
		public static final int HANDLER_MSG_WHAT_CHECK_ACCOUNT_FAILED = 7;
		public static final int HANDLER_MSG_WHAT_CHECK_ACCOUNT_SUCCESS = 8;

		public static final int FAILED = 3;
		public static final int SUCCESS = 5;

		@Override
		public void handleMessage(Message msg) {
			// 界面已离开（如转屏重建），只关掉对话框
			if (!isAdded()) {
				ld.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_SUCESS:
				ld.dismiss();
				nextToVerfiy();
				break;
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR_MSG:
				ld.dismiss();
				// A missing or non-String obj gives no toast, but the dialog has already been
				// dismissed.
				if (msg.obj != null && msg.obj instanceof String) {
					String erroMsg = (String) msg.obj;
					showToast(erroMsg);
				}
				break;
			case HANDLER_MSG_WHAT_GET_AUTH_CODE_ERROR:
				ld.dismiss();
				showToast(getString(R.string.get_auth_code_failed));
				break;
			case HANDLER_MSG_WHAT_CHECK_ACCOUNT_FAILED:
				ld.dismiss();
				showToast(getString(R.string.error_code_89));
				break;
			case HANDLER_MSG_WHAT_CHECK_ACCOUNT_SUCCESS:
				ld.dismiss();
				toSetName();
				break;
			case Constant.NET_ERROR:
				ld.dismiss();
				showToast(getString(R.string.toakt_net_error));
				break;
			case Constant.NO_NET:
				ld.dismiss();
				showToast(getString(R.string.nonet_desc));
				break;
			// Dismisses the dialog without telling the user anything.
			case FAILED:
				ld.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returns focus to the account field on every resume. The cast requires pwdEditText in the
		// layout to be a CleanableEditText, or a ClassCastException is thrown here.
		accountEditText.requestFocus();
		CleanableEditText cleanableEditText = ((CleanableEditText) pwdEditText);
		cleanableEditText.setClearDrawableVisible(false);
	}
}

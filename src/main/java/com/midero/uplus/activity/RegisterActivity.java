/*
 * Drives a multi-step sign-up in which fragments collect the account and password, an optional
 * verification code, a user name, a study phase and a grade. Each fragment reports back through
 * onFragmentAction, which stores the values in fields and swaps in the next fragment. The last
 * step calls doRegister, which builds a UserInfo and runs resAddRunnable on a separate thread to
 * create the account and then log in. That thread reports only through handler message codes,
 * which handleMessage turns into toasts or, on success, into a result code and a jump to
 * MainActivity. Analytics events are sent per page, split by phone or email account type.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.fragment.FragmentActionInterface;
import com.midero.uplus.fragment.SetAccountPwdFragment;
import com.midero.uplus.fragment.SetGradeFragment;
import com.midero.uplus.fragment.SetNameFragment;
import com.midero.uplus.fragment.SetPhaseAndGradeFragment;
import com.midero.uplus.fragment.SetVerifyFragment;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements FragmentActionInterface {

	/**
	 * Passed to setResult only after registration and login both succeed, so the caller can tell a
	 * completed sign-up from a plain back-out.
	 */
	public static final int IRESULTCODE = 120;

	// 返回结果
	public static final int HANDLER_MSG_WHAT_REGISTER_FAILED = 3;
	/**
	 * These codes are posted by resAddRunnable from its own thread; handleMessage also handles
	 * Constant.NET_ERROR and Constant.NO_NET, which the same runnable posts on network exceptions.
	 */
	public static final int HANDLER_MSG_WHAT_REGISTER_ERROR_MSG = 4;
	public static final int HANDLER_MSG_WHAT_REGISTER_SUCESS = 5;
	public static final int HANDLER_MSG_WHAT_LOGIN_ERROR_MSG = 6;
	private PreferStore ps;
	private ProgressDialog ld;

	private String account;

	private String password;
	private String username;
	//1选择手机获取，2选择邮箱
	private int accountType = 1;
	private int studyPhase;
	private int gradeType;
	private String authCode;

	private UserBusiness ua;
	private String accountId;
	/**
	 * Both error texts are written on the registration thread before the matching message is
	 * posted, and handleMessage reads them when that message arrives.
	 */
	private String logerrorMsg;
	private String adderrorMsg;
	/**
	 * Built in doRegister and shared with resAddRunnable, which adds the server-assigned account
	 * id to it before logging in.
	 */
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
		ps = new PreferStore(this);
		ld = new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);

		ua = new UserBusiness(this);

		// The first step is added without the back stack, while every later step goes through
		// replaceFragment, so back from the second step returns here and back from this one leaves
		// the activity.
		toSetAccountPwdFragment();
	}

	private void initView() {
		View backView = findViewById(R.id.back_view);
		backView.setOnClickListener(RegisterActivity.this);
	}

	@Override
	public void handleMessage(Message msg) {
		ld.dismiss();
		switch (msg.what) {
		case HANDLER_MSG_WHAT_REGISTER_FAILED:
			ld.dismiss();
			UplusUtils.showToast(this, getString(R.string.toast_regist_failed), Gravity.CENTER);
			break;
		case HANDLER_MSG_WHAT_REGISTER_ERROR_MSG:
			ld.dismiss();
			UplusUtils.showToast(this, adderrorMsg, Gravity.CENTER);
			break;
		case HANDLER_MSG_WHAT_REGISTER_SUCESS:
			ld.dismiss();
			UplusUtils.showToast(this, getString(R.string.toast_regist_sucess),
					Gravity.CENTER);
			// The result is set before finish so it reaches the activity that started
			// registration.
			setResult(IRESULTCODE);
			toMainActivity();
			break;
		case HANDLER_MSG_WHAT_LOGIN_ERROR_MSG:
			ld.dismiss();
			UplusUtils.showToast(this, logerrorMsg, Gravity.CENTER);
			break;
		case Constant.NET_ERROR:
			ld.dismiss();
			UplusUtils.showToast(this, getString(R.string.toakt_net_error),
					Gravity.CENTER);
			break;
		case Constant.NO_NET:
			ld.dismiss();
			UplusUtils.showToast(this, getString(R.string.nonet_desc),
					Gravity.CENTER);
			break;
		}
	}

	private void toMainActivity() {
		PreferStore ps = new PreferStore(this);
		// Calls SaveisIscancel(false) before opening the main screen; finish then removes the
		// register screen so back does not return to it.
		ps.SaveisIscancel(false);

		Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
		startActivity(intent);

		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// accountType starts at 1, so the phone page event is sent until a step reports another
		// type; see isPhoneAccountType for how values map.
		if(isPhoneAccountType()){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_ACCOUNT, "page_register_phone_account", "");
		}else{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_EMAIL_ACCOUNT, "page_register_email_account", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.rootframe:
			v.requestFocus();
		default:
			break;
		}
	}

	private void tosetname() {
		if(isPhoneAccountType()){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_NAME, "page_register_phone_name", "");
		}else{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_EMAIL_NAME, "page_register_email_name", "");
		}
		toSetNameFragment();
	}

	private void toSetSectionFragment() {
	}

	private void toSetPhaseAndGradeFragment() {
		SetPhaseAndGradeFragment newFragment = new SetPhaseAndGradeFragment();
		newFragment.setAccountType(accountType);
		replaceFragment(newFragment);
	}
	
	private void toSetGradeFragment(int sectionType) {
		if(isPhoneAccountType()){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_GRADE, "page_register_phone_grade", "");
		}else{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_EMAIL_GRADE, "page_register_email_grade", "");
		}
		SetGradeFragment newFragment = new SetGradeFragment();
		newFragment.setSectionType(sectionType);
		newFragment.setAccountType(accountType);
		replaceFragment(newFragment);
	}

	private void toSetNameFragment() {
		LogUtil.d(TAG, "toSetNameFragment ");
		SetNameFragment newFragment = new SetNameFragment();
		replaceFragment(newFragment);
	}
	
	private void toSetVerifyFragment() {
		// Only reached from ACTION_SET_ACCOUNT_PWD_TO_VERIFY, and it sends the phone captcha event
		// whatever accountType holds.
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_REGISTER_PHONE_CAPTCHA, "page_register_phone_captcha", "");
		SetVerifyFragment newFragment = new SetVerifyFragment();
		newFragment.setAccount(account);
		newFragment.setAuthCode(authCode);
		replaceFragment(newFragment);
	}

	private void toSetAccountPwdFragment() {
		SetAccountPwdFragment newFragment = new SetAccountPwdFragment();
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.add(R.id.content, newFragment);
		trans.commitAllowingStateLoss();
	}

	private void replaceFragment(Fragment newFragment) {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.content, newFragment);
		// Each later step is pushed on the back stack so back, including onBackPressed from
		// back_view, pops to the previous step; commitAllowingStateLoss lets the commit go through
		// even after the activity has saved its state, where commit would throw.
		trans.addToBackStack(null);
		trans.commitAllowingStateLoss();
	}

	@Override
	public void onFragmentAction(int action, Map<String, Object> params) {
		LogUtil.d(TAG, "onClick action = " + action);
		// only the keys are logged, the values may contain the password
		LogUtil.d(TAG, "onClick params = " + (params != null ? params.keySet() : null));
		// The two account actions differ only in routing: ACTION_SET_ACCOUNT_PWD_DONE goes
		// straight to the name step, while ACTION_SET_ACCOUNT_PWD_TO_VERIFY also keeps the auth
		// code and inserts the verification step, whose ACTION_SET_VERIFY_DONE then leads to the
		// name step.
		switch (action) {
		case ACTION_SET_NAME_DONE:
			String username = (String) params.get(ACTION_SET_NAME_DONE_KEY_NAME);
			toSetPhaseAndGradeFragment();
			// The field is only read later by doRegister, so setting it after the next fragment is
			// requested makes no difference.
			this.username = username;
			break;
		case ACTION_SET_ACCOUNT_PWD_DONE:
			account = (String) params.get(ACTION_SET_ACCOUNT_PWD_DONE_KEY_ACCOUNT);
			password = (String) params.get(ACTION_SET_ACCOUNT_PWD_DONE_KEY_PWD);
			// The account type entry must be present, because a missing value fails to unbox and
			// throws.
			accountType = (Integer)params.get(ACTION_SET_ACCOUNT_PWD_DONE_ACCOUNT_TYPE);
			tosetname();
			break;
		case ACTION_SET_ACCOUNT_PWD_TO_VERIFY:
			account = (String) params.get(ACTION_SET_ACCOUNT_PWD_DONE_KEY_ACCOUNT);
			password = (String) params.get(ACTION_SET_ACCOUNT_PWD_DONE_KEY_PWD);
			accountType = (Integer)params.get(ACTION_SET_ACCOUNT_PWD_DONE_ACCOUNT_TYPE);
			authCode = (String) params.get(ACTION_SET_ACCOUNT_PWD_TO_VERIFY_AUTH_CODE);
			toSetVerifyFragment();
			break;
		case ACTION_SET_VERIFY_DONE:
			tosetname();
			break;
		case ACTION_SET_SECTION_NEXT:
			Object sectionTypeObject = params.get(ACTION_SET_SECTION_NEXT_KEY_SECTION);
			// Falls back to JUNIOR_TYPE when the key is missing or holds something other than an
			// Integer.
			int sectionType =  Constant.PhaseType.JUNIOR_TYPE;
			if(sectionTypeObject!=null&&sectionTypeObject instanceof Integer){
				sectionType = (Integer)sectionTypeObject;
			}
			studyPhase = sectionType;
			toSetGradeFragment(sectionType);
			break;
		case ACTION_SET_GRADE_DONE:
			// Unlike ACTION_SET_SECTION_NEXT, both values here are unboxed directly, so the grade
			// fragment must supply them; studyPhase is overwritten with the phase it reports.
			studyPhase = (Integer) params.get(ACTION_SET_SECTION_NEXT_KEY_SECTION);
			gradeType = (Integer) params.get(ACTION_SET_GRADE_DONE_KEY_GRADE);
			doRegister();
			break;
		default:
			break;
		}
	}

	// 注册
	private void doRegister() {
		if(isPhoneAccountType()){
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_PHONE_DONE, "click_register_phone_done", "");
		}else{
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_REGISTER_EMAIL_DONE, "click_register_email_done", "");
		}
		
		ld.setMessage(getString(R.string.register_wait_tip));
		ld.show();
		userinfo = new UserInfo();
		userinfo.setAccount(account);
		userinfo.setPwd(password);
		userinfo.setUserName(username);
		userinfo.setAccountType(accountType);
		userinfo.setStudyPhase(studyPhase);
		// The grade goes into one of two fields by phase: a junior phase fills gradeId, any other
		// phase fills seniorGradeId, and the other field stays unset.
		if(studyPhase == Constant.PhaseType.JUNIOR_TYPE){
			userinfo.setGradeId(gradeType);
		}else{
			userinfo.setSeniorGradeId(gradeType);
		}

		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG, "e_reg", "");
		// The network work runs off the main thread; the progress dialog shown above stays up
		// until handleMessage dismisses it.
		Thread th = new Thread(resAddRunnable);
		th.start();

	}
	
	private Runnable resAddRunnable = new Runnable() {

		@Override
		public void run() {
			// Every exception path below sends an e_reg_failed event tagged with a short code;
			// algorithm and JSON errors show the generic failure toast, while the two network
			// exceptions map to the net-error and no-network toasts.
			try {
				Map<String, String> loadCheckResult = new HashMap<String, String>();
				// Adds the account on the server; the new id comes back under resultData, and
				// either an empty map or an empty id counts as a failed registration.
				Map<String, String> amap = ua.resAddUserToServer(userinfo);

				accountId = amap.get("resultData");

				if (amap.size() < 1) {
					handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_FAILED);
				} else if (TextUtils.isEmpty(accountId)) {
					handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_FAILED);
				} else {
					// With the id set, the same UserInfo is used to log in; a resultCode of
					// exactly "110" counts as success, and anything else, null included, posts the
					// login error text.
					userinfo.setAccountId(accountId);
					loadCheckResult = ua.login(userinfo);
					String resultCode = loadCheckResult
							.get("resultCode");
					if ("110".equals(resultCode)) {
						handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_SUCESS);
						DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_OK, "e_reg_ok", "");
					} else {
						logerrorMsg = loadCheckResult.get("errorMsg");
						DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_FAILED, "e_reg_failed", logerrorMsg,logerrorMsg);
						handler.sendEmptyMessage(HANDLER_MSG_WHAT_LOGIN_ERROR_MSG);
					}

					// This check runs after the login outcome is posted, so a non-empty add error
					// text produces one more toast message even when login succeeded.
					adderrorMsg = amap.get("errorMsg");

					if (!TextUtils.isEmpty(adderrorMsg)) {
						handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_ERROR_MSG);
					}
				}

			} catch (NoSuchAlgorithmException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_FAILED, "e_reg_failed", "NAE");
				handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_FAILED);
				e.printStackTrace();
			} catch (JsondataException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_FAILED, "e_reg_failed", "JE");
				handler.sendEmptyMessage(HANDLER_MSG_WHAT_REGISTER_FAILED);
				e.printStackTrace();
			} catch (NetworkException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_FAILED, "e_reg_failed", "NE");
				handler.sendEmptyMessage(Constant.NET_ERROR);
			}catch (NetworkConnectException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_REG_FAILED, "e_reg_failed", "NCE");
				handler.sendEmptyMessage(Constant.NO_NET);
			}
		}
	};
	
	/**
	 * Only the value 1 means phone; 2 or any other value is treated as email.
	 */
	private boolean isPhoneAccountType(){
		return accountType == 1;
	}
}

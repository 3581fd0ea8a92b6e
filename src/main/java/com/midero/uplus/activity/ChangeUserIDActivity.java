/*
 * Walks the signed-in user through changing their account identifier across four panels: a
 * description, entry of a new phone number or email, entry of a verification code, and a
 * completion panel. Each network request runs on a plain background thread through one of two
 * Runnables. Each stores the server's map in a field and posts a message code through handler.
 * handleMessage then runs on the UI thread, closes the progress dialog, and switches panels or
 * shows a toast. The code panel only appears after SEND_CODE_SUCCESS, so the code request must
 * succeed before the code can be submitted. On final success the new account is written to the
 * local user table.
 */
package com.midero.uplus.activity;

import android.content.ContentValues;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.dao.Constant;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.dao.UserInfoDao;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChangeUserIDActivity extends BaseActivity{
	/**
	 * Panel layouts toggled between VISIBLE and GONE to move between the steps.
	 */
	private LinearLayout changeid_describe_ui,changeid_newid_ui,changeid_code_ui,changeid_done_ui;
	private View changeid_desc_back,changeid_newid_back,changeid_code_back,changeid_done_back;
	private Button cid_desc_next,cid_getauthcode_next,change_autocode_resend,change_userid_next;
	private RadioButton change_id_phone,change_id_email;
	ImageView imageani;
	AnimationDrawable anim;
	/**
	 * Countdown of 60000 ms ticking every 1000 ms that keeps the resend button disabled and shows
	 * the remaining seconds.
	 */
	private MideRoCount mc;
	private TextView send_phone_code,already_login_tv,the_newid;
	private EditText input_new_userid,input_autocode;
	private String newusername;
	/**
	 * Message codes posted by the Runnables and switched on in handleMessage alongside
	 * Constant.NET_ERROR and Constant.NO_NET; InnerHandler matches the same values as the literals
	 * 0 to 3.
	 */
	private final int SEND_CODE_SUCCESS=0;
	private final int SEND_CODE_ERROR=1;
	private final int CHANGE_ACCOUNT_SUCCESS=2;
	private final int CHANGE_ACCOUNT_ERROR=3;
	/**
	 * Written on the UI thread just before a worker thread starts, then read by that thread's
	 * Runnable.
	 */
	String authCode;
	String newAccount;
	UserInfo oldInfo;
	/**
	 * Filled by the worker threads from the server map and read by handleMessage once the matching
	 * error message arrives.
	 */
	String errorMsg,derrorMsg;
	/**
	 * isvisiable becomes true once a code is requested and isdonev once the code is submitted;
	 * onKeyDown reads both to decide what the back key does.
	 */
	private boolean isvisiable=false,isdonev=false;
	/**
	 * 1 selects phone and 0 selects email; the default of 1 matches the phone radio button checked
	 * at the end of initView.
	 */
	private int accountType=1;
	private Map<String,String> codemap=new HashMap<String, String>();
	private Map<String,String> donemap=new HashMap<String, String>();
	UserBusiness ub;
	PreferStore ps; 
	 ProgressDialog  cpd;
	 /**
	  * Step one, run on a worker thread: asks the server to send a code to newAccount. "110"
	  * counts as success and a missing resultCode as a network error. JSON and general network
	  * exceptions become NET_ERROR, and a connection failure becomes NO_NET.
	  */
	 private Runnable getAutoRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					codemap=ub.updateAccountFirst(ps.getCurrentUserId(), oldInfo.getAccount(),newAccount, accountType);
					if ("110".equals(codemap.get("resultCode"))) {
						handler.sendEmptyMessage(SEND_CODE_SUCCESS);
					} else if (codemap.get("resultCode") == null) {
						handler.sendEmptyMessage(Constant.NET_ERROR);
					}
					// Checked separately from the result code, so any errorMsg the server returns
					// is shown as a toast.
					errorMsg=codemap.get("errorMsg");
					if (!TextUtils.isEmpty(errorMsg)) {
						handler.sendEmptyMessage(SEND_CODE_ERROR);
					}

				} catch (JsondataException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Constant.NET_ERROR);
				} catch (NetworkException e) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}catch (NetworkConnectException e) {
					handler.sendEmptyMessage(Constant.NO_NET);
				}
			}
		};
		
		/**
		 * Step two, run on a worker thread: submits authCode for the current user and maps the
		 * reply to a message code in the same way as step one.
		 */
		private Runnable historyRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					 donemap=ub.updateAccountSecond(ps.getCurrentUserId(), authCode);
					
					if ("110".equals(donemap.get("resultCode"))) {
						handler.sendEmptyMessage(CHANGE_ACCOUNT_SUCCESS);
					} else if (donemap.get("resultCode") == null) {
						handler.sendEmptyMessage(Constant.NET_ERROR);
					}
					derrorMsg=donemap.get("errorMsg");
					if (!TextUtils.isEmpty(derrorMsg)) {
						handler.sendEmptyMessage(CHANGE_ACCOUNT_ERROR);
					}

				} catch (JsondataException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					handler.sendEmptyMessage(Constant.NET_ERROR);
				}catch (NetworkConnectException e) {
					handler.sendEmptyMessage(Constant.NO_NET);
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeids);
		initView();
	}
	/**
	 * oldInfo is loaded from the local user table by the stored current user id; it supplies the
	 * account shown on the new-id panel and the row id for the final update.
	 */
	private void initView() {
		ps=new PreferStore(this);
		UserInfoDao userDao = DaoManager.getInstance().getUserDao();
		oldInfo = userDao.getUserInfo(ps.getCurrentUserId());
		mc = new MideRoCount(60000, 1000);
		ub=new UserBusiness(this);
		cpd=new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);
		imageani = (ImageView) findViewById(R.id.imageani);
		// The animation runs while the description panel is shown and is stopped when the user
		// moves past it.
		anim = (AnimationDrawable) imageani.getBackground();
		anim.start();
		changeid_newid_ui=(LinearLayout) findViewById(R.id.changeid_newid_ui);
		changeid_code_ui=(LinearLayout) findViewById(R.id.changeid_code_ui);
		changeid_done_ui=(LinearLayout) findViewById(R.id.changeid_done_ui);
		changeid_describe_ui=(LinearLayout) findViewById(R.id.changeid_describe_ui);
		// The repeated lookup returns the same view, because findViewById matches a view's own id
		// before searching its children.
		changeid_newid_back=findViewById(R.id.changeid_newid_back).findViewById(R.id.back_view).findViewById(R.id.back_view);
		((TextView)findViewById(R.id.changeid_newid_back).findViewById(R.id.tittle_text)).setText(getString(R.string.change_id_str));
		changeid_code_back=findViewById(R.id.changeid_code_back).findViewById(R.id.back_view);
		((TextView)findViewById(R.id.changeid_code_back).findViewById(R.id.tittle_text)).setText(getString(R.string.change_id_str));
		changeid_done_back=findViewById(R.id.changeid_done_back).findViewById(R.id.back_view);
		((TextView)findViewById(R.id.changeid_done_back).findViewById(R.id.tittle_text)).setText(getString(R.string.change_id_str));
		change_autocode_resend=(Button)findViewById(R.id.change_autocode_resend);
		change_userid_next=(Button)findViewById(R.id.change_userid_next);
		changeid_desc_back=findViewById(R.id.changeid_desc_back);
		((TextView)findViewById(R.id.changeid_desc_back).findViewById(R.id.tittle_text)).setText(getString(R.string.change_id_str));
		cid_desc_next=(Button)findViewById(R.id.cid_desc_next);
		cid_getauthcode_next=(Button)findViewById(R.id.cid_getauthcode_next);
		input_new_userid=(EditText)findViewById(R.id.input_new_userid);
		input_autocode=(EditText)findViewById(R.id.input_autocode);
		change_id_phone=(RadioButton)findViewById(R.id.change_id_phone);
		change_id_email=(RadioButton)findViewById(R.id.change_id_email);
		send_phone_code=(TextView) findViewById(R.id.send_phone_code);
		already_login_tv=(TextView) findViewById(R.id.already_login_tv);
		the_newid=(TextView) findViewById(R.id.the_newid);
		change_id_phone.setOnClickListener(this);
		change_id_email.setOnClickListener(this);
		cid_desc_next.setOnClickListener(this);
		cid_getauthcode_next.setOnClickListener(this);
		changeid_desc_back.setOnClickListener(this);
		changeid_newid_back.setOnClickListener(this);
		changeid_code_back.setOnClickListener(this);
		changeid_done_back.setOnClickListener(this);
		change_autocode_resend.setOnClickListener(this);
		change_userid_next.setOnClickListener(this);
		change_id_phone.setChecked(true);
	}
	@Override
	public void onClick(View v) {
		// Back buttons on the description, new-id and done panels close the screen, while the code
		// panel's back returns to the new-id panel and clears the typed code. The switch below
		// still runs, but none of its cases match these views' ids.
		if(v==changeid_newid_back||v==changeid_done_back||changeid_desc_back==v){
			finish();
		}else if (v==changeid_code_back) {
			changeid_newid_ui.setVisibility(View.VISIBLE);
			changeid_code_ui.setVisibility(View.GONE);
			input_autocode.setText(null);
			isvisiable=false;
		}
		switch (v.getId()) {
		case R.id.cid_desc_next:
			anim.stop();
			changeid_describe_ui.setVisibility(View.GONE);
			changeid_newid_ui.setVisibility(View.VISIBLE);
			already_login_tv.setText(oldInfo.getAccount());
			break;
		// Switching type clears the field and replaces its filters, so a phone number is limited
		// to 11 characters and an email to 40.
		case R.id.change_id_phone:
			accountType=1;
			input_new_userid.setInputType(InputType.TYPE_CLASS_NUMBER);
			input_new_userid.setText(null);
			input_new_userid.setHint(R.string.register_init_et_phone);
			input_new_userid.setFilters(new  InputFilter[]{new InputFilter.LengthFilter(11)});
			
			break;
		case R.id.change_id_email:
			accountType=0;
			input_new_userid.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			input_new_userid.setText(null);
			input_new_userid.setFilters(new  InputFilter[]{new InputFilter.LengthFilter(40)});
			input_new_userid.setHint(getString(R.string.toast_input_newemail));
			break;
		// Runs only after ValidateForm passes. isvisiable is set as soon as the request starts,
		// before the server has answered.
		case R.id.cid_getauthcode_next:
			if (ValidateForm()) {
				String type=null;
				if (accountType==1) {
					type=getString(R.string.toast_stringbuffer_05);
				}else {
					type=getString(R.string.toast_stringbuffer_06);
				}
				// Trimmed the same way as in ValidateForm, so the value sent is the value that was
				// checked.
				newAccount=input_new_userid.getText().toString().trim();
				cpd.setMessage(getString(R.string.toast_stringbuffer_04)+type+newAccount+ getString(R.string.toast_stringbuffer_03));
				cpd.show();
				new Thread(getAutoRunnable).start();
				isvisiable=true;
			}
			break;
		// Resending reuses the stored newAccount and accountType, then restarts the countdown so
		// the button is disabled again for 60 seconds.
		case R.id.change_autocode_resend:
			cpd.setMessage(getString(R.string.toast_send_code));
			cpd.show();
			new Thread(getAutoRunnable).start();
			mc.start();
			break;
		case R.id.change_userid_next:
			// Read before validation because inputAutoCode checks this field rather than the
			// EditText.
			authCode=input_autocode.getText().toString().trim();
			if(inputAutoCode()){
				new Thread(historyRunnable).start();
				isdonev=true;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		cpd.dismiss();
		switch (msg.what) {
		case SEND_CODE_SUCCESS:
			send_phone_code.setText(getString(R.string.toast_stringbuffer_01)+newAccount+getString(R.string.toast_stringbuffer_02));
			changeid_newid_ui.setVisibility(View.GONE);
			changeid_code_ui.setVisibility(View.VISIBLE);
			// Starting the countdown here disables resend for the first 60 seconds after a code is
			// sent.
			mc.start();
			break;
		case SEND_CODE_ERROR:
			UplusUtils.showToast(this, errorMsg, Gravity.CENTER);
			break;
		case CHANGE_ACCOUNT_SUCCESS:
			the_newid.setText(newAccount);
			changeid_code_ui.setVisibility(View.GONE);
			changeid_done_ui.setVisibility(View.VISIBLE);
			// The local user row is updated only after the server confirms the change.
			saveNewAccountInfo();
			break;
		case CHANGE_ACCOUNT_ERROR:
			UplusUtils.showToast(this, derrorMsg, Gravity.CENTER);
			break;
		case Constant.NET_ERROR:
			UplusUtils.showToast(this, getString(R.string.toakt_net_error),
					Gravity.CENTER);
			break;
		case Constant.NO_NET:
			UplusUtils.showToast(this, getString(R.string.nonet_desc),
					Gravity.CENTER);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the activity through a WeakReference and drops messages once it has been collected. It
	 * handles the same codes as handleMessage, except that case 2 does not save the new account
	 * locally.
	 */
	static class InnerHandler extends Handler{
		WeakReference<ChangeUserIDActivity> weakRef;
		public InnerHandler(ChangeUserIDActivity act) {
			weakRef = new WeakReference<ChangeUserIDActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			ChangeUserIDActivity act = weakRef .get();
			if (act == null) {
				return;
			}
			act.cpd.dismiss();

			switch (msg.what) {
			case 0:
				act.send_phone_code.setText(act.getString(R.string.toast_stringbuffer_01)+act.newAccount+act.getString(R.string.toast_stringbuffer_02));
				act.changeid_newid_ui.setVisibility(View.GONE);
				act.changeid_code_ui.setVisibility(View.VISIBLE);
				act.mc.start();
				break;
			case 1:
				UplusUtils.showToast(act, act.errorMsg, Gravity.CENTER);
				break;
			case 2:
				act.the_newid.setText(act.newAccount);
				act.changeid_code_ui.setVisibility(View.GONE);
				act.changeid_done_ui.setVisibility(View.VISIBLE);
				break;
			case 3:
				UplusUtils.showToast(act, act.derrorMsg, Gravity.CENTER);
				break;
			case Constant.NET_ERROR:
				UplusUtils.showToast(act, act.getString(R.string.toakt_net_error),
						Gravity.CENTER);
				break;
			case Constant.NO_NET:
				UplusUtils.showToast(act, act.getString(R.string.nonet_desc),
						Gravity.CENTER);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Writes the new account and its type into the local user row keyed by oldInfo's account id;
	 * the ContentValues keys must match the DAO's column names.
	 */
	private void saveNewAccountInfo() {
		if (accountType!=-1) {
			ContentValues uv=new ContentValues();
			uv.put("account", newAccount);
			uv.put("accountType", accountType);
			DaoManager.getInstance().getUserDao().updateUserInfo(uv, oldInfo.getAccountId());
		}
	}
	/**
	 * Inner, non-static class, so it can reach change_autocode_resend directly.
	 */
	class MideRoCount extends CountDownTimer {
		public MideRoCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			change_autocode_resend.setEnabled(true);
			change_autocode_resend.setText(getString(R.string.get_auto_code));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			change_autocode_resend.setEnabled(false);
			// Seconds left come from integer division: for example, 45300 ms remaining gives 45 in
			// the formatted label.
			change_autocode_resend.setText(getString(R.string.again_get_auto_code, millisUntilFinished / 1000));
		}
	}

	/**
	 * Trims the input into newusername, then rejects empty text or text that fails the phone or
	 * email matcher chosen by accountType. Each failure shows one toast and returns false.
	 */
	private boolean ValidateForm() {
		boolean dateOK = true;
		newusername = input_new_userid.getText().toString().trim();

		if ((newusername == null) || (newusername.length() == 0)) {
			dateOK = false;
			UplusUtils.showToast(this,getString(R.string.toakt_input_account), Gravity.CENTER);
		} else {
			if (accountType==1) {
				if(!UplusUtils.matchPhone(newusername)){
					UplusUtils.showToast(this, getString(R.string.toakt_input_true_account),Gravity.CENTER);
					dateOK=false;
				}
			}else {
				if(!UplusUtils.matchEmail(newusername)){
					UplusUtils.showToast(this, getString(R.string.toakt_input_true_account),Gravity.CENTER);
					dateOK=false;
				}
			}
		}
		return dateOK;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Only the first back-key event is handled, not auto-repeats. isdonev is checked before
		// isvisiable, so after submitting a code the back key closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 判断是否点击的是返回键,如果是结束
			if (isdonev) {
				finish();
				isdonev=false;
				return ret;
			}else if(isvisiable){
				changeid_newid_ui.setVisibility(View.VISIBLE);
				changeid_code_ui.setVisibility(View.GONE);
				isvisiable=false;
				return ret;
			}
		}
		ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	/**
	 * Rejects an empty code, then runs the format check from UplusUtils.matchPwd; each failure
	 * shows a toast and returns false.
	 */
	private boolean inputAutoCode() {
		boolean dateOK = true;
		if ((authCode == null) || (authCode.length() == 0)) {
			dateOK = false;
			UplusUtils.showToast(this, getString(R.string.toast_input_code),
					Gravity.CENTER);
		} else {
			if (!UplusUtils.matchPwd(authCode)) {
				UplusUtils.showToast(this,getString(R.string.toast_format_auth),
						Gravity.CENTER);
				dateOK = false;
			}
		}
		return dateOK;
	}
}

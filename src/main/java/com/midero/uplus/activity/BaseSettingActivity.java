/*
 * Settings screen for the current user with a medal-sharing toggle, a change-account entry and a
 * delete-account entry. The toggle state is kept per account in the "uplus_prefer" preferences
 * under "FLAG" plus the account id, as "open" or "close". It is read in onResume and written on
 * each toggle click. The delete entry is started for a result, and a result code of 102 makes this
 * screen return RESULT_OK to its own caller and finish.
 */
package com.midero.uplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.midero.uplus.R;
import com.midero.uplus.dao.DaoManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.model.UserInfo;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

public class BaseSettingActivity extends BaseActivity {

	private View setBackView;
	private TextView delete_user;
	private TextView change_user;
	private ToggleButton button;
	private TextView tittleTextView;
	private UserInfo userInfo;
	private String toggleBtnStr;
	/**
	 * Request code passed when starting DeleteUserIDActivity.
	 */
	public int REQUESTCODEL = 101;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_setting);
		init();
		initUserInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded in onResume, which always runs before any click, so onClick can write to sp.
		sp = getSharedPreferences("uplus_prefer", Context.MODE_PRIVATE);
		// The user is reloaded on every resume, so coming back from the change-account screen
		// shows the new account's toggle state.
		initUserInfo();
		if (userInfo != null) {
			// A missing key defaults to "close"; with no user, toggleBtnStr keeps its last value
			// and is null at first, which leaves the toggle unchecked.
			toggleBtnStr = sp.getString("FLAG" + userInfo.getAccountId(), "close");
		}
		
		if ("open".equals(toggleBtnStr)) {
		    button.setChecked(true);
		} else {
		    button.setChecked(false);
		}
		LogUtil.i("devuser", "toggleBtnStr:===" + toggleBtnStr);
	}

	private void initUserInfo() {
		final String userId = new PreferStore(this).getCurrentUserId();
		userInfo = DaoManager.getInstance().getUserDao().getUserInfo(userId);
	}

	private void init() {
		
		tittleTextView = (TextView) findViewById(R.id.tittle_text);
		tittleTextView.setText(getString(R.string.base_setting));
		setBackView = (View) findViewById(R.id.back_view);
		setBackView.setOnClickListener(this);
		delete_user = (TextView) findViewById(R.id.delete_user);
		change_user = (TextView) findViewById(R.id.change_user);
		button = (ToggleButton) findViewById(R.id.medal_switch_btn);
		button.setOnClickListener(this);
		delete_user.setOnClickListener(this);
		change_user.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back_view:
			finish();
			break;

		case R.id.change_user:
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_CHANGE_ACCOUNT, "click_setting_change_account", "");
			toChangeUserAccount();
			break;
		
		case R.id.delete_user:
			Intent intel = new Intent(this, DeleteUserIDActivity.class);
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_DELETE_ACCOUNT, "click_setting_delete_account", "");
			startActivityForResult(intel, REQUESTCODEL);
			break;

		case R.id.medal_switch_btn:
			SharedPreferences.Editor editor = sp.edit();
			// A ToggleButton changes its checked state before onClick runs, so isChecked already
			// gives the new value to store.
			if (button.isChecked()) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_SHARE_MEDAL_ON, "click_setting_share_medal_on", "");
				editor.putString("FLAG" + userInfo.getAccountId(), "open");
			} else {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.CLICK_SETTING_SHARE_MEDAL_OFF, "click_setting_share_medal_off", "");
				editor.putString("FLAG" + userInfo.getAccountId(), "close");
			}
			editor.commit();
			break;
		}

	}

	private void toChangeUserAccount() {
		int accounttype = userInfo.getAccountType();
		// Accounts of type 2 or 3 get a toast instead of the change-account screen.
		if (accounttype == 2 || accounttype == 3) {
			UplusUtils.showToast(this, getString(R.string.userinfo_cannot_be_changed), Gravity.CENTER);
		} else {
			Intent inte = new Intent(this, ChangeUserIDActivity.class);
			startActivity(inte);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 102 from the delete screen closes settings as well and reports RESULT_OK to
		// the screen that opened it.
		if (resultCode == 102) {
			setResult(RESULT_OK);
			finish();
		}
	}
}

/*
 * Hosts two password-reset screens, one by phone and one by email, as tabs of a TabHost, and
 * switches between them with its own radio buttons instead of the tab indicators. The "type"
 * intent extra picks the starting tab: "email" opens the email tab, and any other value leaves the
 * phone tab, which is added first. Each click switches the tab by tag, then refleshButtonView
 * unchecks the other buttons and shows only the flag view paired with the clicked id in
 * btnFlagMap.
 */
package com.midero.uplus.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.midero.uplus.R;

import java.util.ArrayList;
import java.util.List;

public class FindPwdTabsActivity extends TabActivity implements View.OnClickListener{

	private TabHost mTabHost;
	String type;
	
	private View phoneFlag;
	private View emailFlag;
	private RadioButton emailBtn;
	private RadioButton phoneBtn;
	LinearLayout set_unpwd_back;
	
	/**
	 * Maps each radio button id to the flag view shown under it; refleshButtonView walks this map
	 * to show one flag and hide the rest.
	 */
	private SparseArray<View> btnFlagMap = new SparseArray<View>();
	
	//存放所有按钮的集合
	private List<RadioButton> buttonList = new ArrayList<RadioButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwdtabs);
		type = getIntent().getStringExtra("type");
		initViews();
	}
	
	protected void initViews(){
		 mTabHost = getTabHost();
		phoneFlag = findViewById(R.id.reset_by_phone_flag);
		emailFlag = findViewById(R.id.reset_by_email_flag);
		emailBtn = (RadioButton) findViewById(R.id.reset_by_email);
		phoneBtn = (RadioButton) findViewById(R.id.reset_by_phone);
		set_unpwd_back= (LinearLayout) findViewById(R.id.set_unpwd_back);
		set_unpwd_back.setOnClickListener(this);	
		emailBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		btnFlagMap.put(R.id.reset_by_phone, phoneFlag);
		btnFlagMap.put(R.id.reset_by_email, emailFlag);
		buttonList.add(emailBtn);
		buttonList.add(phoneBtn);
		initTabHost();
	}

	/**
	 * 初始化标签
	 */
	private void initTabHost(){
		if(mTabHost != null){
			// The phone tab goes in first, so it is the current tab unless type is "email". These
			// tag strings must match the ones used in onClick.
			mTabHost.addTab(mTabHost.newTabSpec("resetpwdbyphone")//
					.setIndicator("resetpwdbyphone", null)//
					.setContent(new Intent(this, FindPwdPhoneActivity.class))//
					);
			mTabHost.addTab(mTabHost.newTabSpec("resetpwdbyemail")//
					.setIndicator("resetpwdbyemail", null)//
					.setContent(new Intent(this, FindPwdEmailActivity.class))//
					);
			// Sets the checked state and flags directly, without going through refleshButtonView.
			if (type.equals("email")) {
				emailBtn.setChecked(true);
				mTabHost.setCurrentTabByTag("resetpwdbyemail");
				phoneFlag.setVisibility(View.GONE);
				emailFlag.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.set_unpwd_back:
			finish();
			break;	
		case R.id.reset_by_phone:
			mTabHost.setCurrentTabByTag("resetpwdbyphone");
			break ;
		case R.id.reset_by_email:
			mTabHost.setCurrentTabByTag("resetpwdbyemail");
			break ;
		default :
			break ;
		}
		// Runs for every click, back included; the back id matches no button or flag key, so both
		// buttons are unchecked and both flags hidden as the activity finishes.
		refleshButtonView(id);
	}
	
	private void refleshButtonView(int id) {
		for (RadioButton button : buttonList) {
			// Clears every other button so only the clicked one can stay checked.
			if (id != button.getId()) {
				button.setChecked(false);
			}
		}
		for(int i=0;i<btnFlagMap.size();i++){
			int keyId = btnFlagMap.keyAt(i);
			View flagView = btnFlagMap.valueAt(i);
			if(keyId == id){
				flagView.setVisibility(View.VISIBLE);
			}else{
				flagView.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Lets the user edit the server and file base addresses at runtime. Three buttons only fill the
 * two fields with preset values; the confirm button saves both through PreferStoreManager,
 * rewrites the static UplusConfig addresses that depend on them and finishes.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.midero.uplus.R;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.utils.UplusConfig;

public class DebugSettingsAct extends BaseActivity {

	private EditText serverText;
	private EditText fileText;
	private View testBtn;
	private View sureBtn;
	private View serverBtn;
	private View testBtn1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_settings_layout);
		initView();
		updateView();
	}
	private void initView(){
		testBtn = findViewById(R.id.test_btn);
		testBtn.setOnClickListener(this);
		testBtn1 = findViewById(R.id.test_btn1);
		testBtn1.setOnClickListener(this);
		serverBtn = findViewById(R.id.server_btn);
		serverBtn.setOnClickListener(this);
		sureBtn = findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(this);
		serverText = (EditText) findViewById(R.id.server_text);
		fileText = (EditText) findViewById(R.id.file_text);
	}
	/**
	 * Shows the values in use, so confirming without edits keeps them.
	 */
	private void updateView(){
		serverText.setText(UplusConfig.SERVER_URL);
		fileText.setText(UplusConfig.FILE_URL);
	}
	@Override
	public void onClick(View v) {
		// The base class handler runs first, before the buttons here are matched.
		super.onClick(v);
		if(v==testBtn){
			setTestUrl();
		}else if(v==this.testBtn1){
			setTestUrl1();
		}else if(v==serverBtn){
			setServerUrl();
		}else if(v==sureBtn){
			// Trimming keeps stray spaces out of the saved values and out of the addresses built
			// from them.
			String serverUrl = serverText.getText().toString().trim();
			String fileUrl = fileText.getText().toString().trim();
			PreferStoreManager.getInstance().setServerUrl(serverUrl);
			PreferStoreManager.getInstance().setFileUrl(fileUrl);
			UplusConfig.SERVER_URL = serverUrl;
			UplusConfig.FILE_URL = fileUrl;
			// The dependent addresses are rebuilt from the new bases: a server base S gives
			// S/appRequest, and a file base F gives F/client/app_update/ and F/upload.
			UplusConfig.BASE_URL =UplusConfig.SERVER_URL+"/appRequest";
			UplusConfig.APP_UPDATE_URL = fileUrl + "/client/app_update/";
			UplusConfig.DATA_COMMIT_SERVER = fileUrl + "/upload";
			finish();
		}
	}
	
	/**
	 * The preset buttons only change the text fields; nothing is saved or applied until the
	 * confirm button.
	 */
	private void setTestUrl(){
		serverText.setText("http://192.168.0.231/practice");
		fileText.setText("http://192.168.0.233");
	}
	private void setTestUrl1(){
		serverText.setText("http://test.app-server.example");
		fileText.setText("http://files.app-server.example");
	}
	
	private void setServerUrl(){
		serverText.setText("http://admin.app-server.example");
		fileText.setText("http://files.app-server.example");
	}
}

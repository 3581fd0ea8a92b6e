/*
 * Shows the about screen with a title and the app's version name filled into a formatted string;
 * tapping the back view closes it.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.utils.PhoneUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// The activity itself is the listener; onClick lets the base class handle the click first,
		// then finishes on back_view.
		findViewById(R.id.back_view).setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.tittle_text);
		titleText.setText(getString(R.string.about_tittle));
		TextView versionText = (TextView) findViewById(R.id.version_text);
		versionText.setText(getString(R.string.about_version, PhoneUtils.getVersionName()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_view) {
			finish();
		}
	}
}

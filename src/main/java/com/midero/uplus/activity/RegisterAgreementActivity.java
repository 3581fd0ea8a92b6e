/*
 * Shows the registration agreement from a bundled HTML asset in a WebView under the agree_str
 * title, and closes when the back view is tapped.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.midero.uplus.R;

public class RegisterAgreementActivity extends BaseActivity {

	WebView wv;
	View agreeback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.agreement);

		wv = (WebView) this.findViewById(R.id.agree);

		// 调用这个地址
		String url = "file:///android_asset/agreements.html";

		// The WebView decodes the page as GBK when the page does not declare its own charset.
		wv.getSettings().setDefaultTextEncodingName("gbk");

		wv.loadUrl(url);

		agreeback = this.findViewById(R.id.back_view);
		TextView titleView = (TextView) findViewById(R.id.tittle_text);
		titleView.setText(getString(R.string.agree_str));

		agreeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's share to Qzone (the QQ app can't be had here): it checks the parameters
 * as the SDK would and answers through the same callback; nothing leaves the device.
 */
public class QzoneShare {

	public QzoneShare(Context context, QQToken token) {
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (params == null || params.getString("targetUrl") == null) {
			listener.onError(new UiError(-6, "分享链接为空", null));
		} else {
			listener.onComplete(null);
		}
	}
}

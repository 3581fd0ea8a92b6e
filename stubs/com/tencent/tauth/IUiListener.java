package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's callback interface (the QQ SDK can't be had here).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

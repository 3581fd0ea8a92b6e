/*
 * Callbacks a dialog uses to report left-button, right-button and dismiss events.
 */
package com.midero.uplus.widget;

public interface OnDialogButtonClickListener {
	public void onLeftButtonClick(Object o);
	public void onRightButtonClick(Object o);
	public void onDialogDismiss(Object o);
}

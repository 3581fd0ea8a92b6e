/*
 * A title-less confirmation dialog for deleting a book package, in which the left button cancels
 * and the right confirms. It maps CommonDialog's button and dismiss events onto DelBookCallBack,
 * so delBook follows a confirm and onCancel follows any other close.
 */
package com.midero.uplus.widget;

import android.content.Context;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

/**
 * 删除书包确认框
 */
public class DeleteBookDialog extends CommonDialog {
	private DelBookCallBack callBack;
	private boolean onRightClicked = false;

	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {
		@Override
		public void onRightButtonClick(Object o) {
			// Set before dismiss so the dismiss callback that follows knows the dialog was
			// confirmed and skips onCancel.
			onRightClicked = true;
			if (callBack != null) {
				callBack.delBook();
			}
			dismiss();
		}

		@Override
		public void onLeftButtonClick(Object o) {
			dismiss();
		}

		@Override
		public void onDialogDismiss(Object o) {
			if (callBack != null && !onRightClicked) {
				callBack.onCancel();
			}
		}
	};

	public DeleteBookDialog(Context context) {
		super(context, UplusUtils.getTextView(context.getString(R.string.delete_book_info), context),
				new String[] { context.getString(R.string.cancel_button_str),
						context.getString(R.string.sure_button_str) }, 1);
		setRightBtnTextColor(context.getResources().getColor(R.color.app_green));
		setOnDialogButtonClickListener(dialogListener);
	}

	public void setDelBookCallBack(DelBookCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void showDialog() {
		// Reset on every showing so a reused dialog reports cancels again; showing it through
		// show() directly skips this reset.
		onRightClicked = false;
		super.showDialog();
	}

	public static interface DelBookCallBack {
		void delBook();

		void onCancel();
	}
}

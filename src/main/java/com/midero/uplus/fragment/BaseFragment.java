/*
 * Base fragment that keeps the attached activity and offers toast and progress-dialog helpers.
 * mActivity is set in onAttach, so the helpers need an attached fragment. The dialog is created
 * lazily on the first show and reused after that.
 */
package com.midero.uplus.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;

import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ProgressDialog;

public class BaseFragment extends Fragment {
	protected final String TAG = this.getClass().getSimpleName();
	protected Activity mActivity;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	protected void showToast(String msg) {
		// Skips the toast when the fragment is not added or the message is empty, so a late
		// callback shows nothing.
		if (isAdded() && !TextUtils.isEmpty(msg)) {
			UplusUtils.showToast(mActivity, msg, Gravity.CENTER);
		}
	}

	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			// Created once and reused; later calls only change the message.
			progressDialog = new ProgressDialog(mActivity, ProgressDialog.DIALOG_NO_ICON);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** 注册、完善资料的各步骤交给所在的界面处理 */
	protected FragmentActionInterface getRegisterFragmentInterface() {
		// Casts the host activity, which throws ClassCastException if the host does not implement
		// FragmentActionInterface.
		return (FragmentActionInterface) getActivity();
	}
}

/*
 * Base for screen-level tasks that report back to the caller. It holds the Context, an optional
 * listener, a lazily built PreferStore and one reused ProgressDialog. It also creates a Handler in
 * the constructor; subclasses post to handler from worker threads and get the messages in
 * handleMessage on that handler's thread.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.widget.ProgressDialog;

import java.lang.ref.WeakReference;

/**
 * activity与controller的抽象
 */
public abstract class Operation {

	private Context mContext;

	protected OnOperationListener onOperationListener;

	protected String TAG = getClass().getSimpleName();
	protected Handler handler;

	private PreferStore preferStore;

	private ProgressDialog progressDialog;

	protected Operation(Context context) {
		// A Handler built without a Looper binds to the calling thread's Looper, so the
		// constructor must run on a thread that has one.
		this.handler = new InnerHandler(this);
		this.mContext = context;
	}

	public abstract void operation(Object... args);
	
	public void setOnOperationListener(OnOperationListener onOperationListener) {
		this.onOperationListener = onOperationListener;
	}

	public Context getContext() {
		return mContext;
	}

	protected String getString(int resId, Object... args) {
		return getResources().getString(resId, args);
	}

	protected Resources getResources() {
		return getContext().getResources();
	}

	public PreferStore getPreferStore() {
		if (preferStore == null) {
			preferStore = new PreferStore(getContext());
		}
		return preferStore;
	}

	/**
	 * One dialog is created and reused; each call replaces its message and shows it again.
	 */
	protected void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getContext(), ProgressDialog.DIALOG_NO_ICON);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Empty by default; subclasses override it to act on their own message codes.
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * Passes each message to the referenced Operation's handleMessage, and drops the message if
	 * the reference has been cleared.
	 */
	private class InnerHandler extends Handler {

		private WeakReference<Operation> operationRef;

		public InnerHandler(Operation operation) {
			this.operationRef = new WeakReference<Operation>(operation);
		}

		@Override
		public void handleMessage(Message msg) {
			Operation operation = operationRef.get();
			if (operation != null) {
				operation.handleMessage(msg);
			}
		}
	}

}

/*
 * Deletes a book package after the user confirms: operation stores the id from its first argument
 * and shows a confirm dialog. On confirm a worker thread reads the package JSON to find the unit
 * and term companion packages. It deletes the main package and then each companion, and posts the
 * main deletion's result to the handler. handleMessage dismisses the progress dialog and reports
 * success or OTHER_ERROR to the listener.
 */
package com.midero.uplus.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.midero.uplus.R;
import com.midero.uplus.business.DataHandlerBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PackageJsonDao;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.widget.DeleteBookDialog;

public class DeleteBookOperation extends Operation {
	/** 删除书包 **/
	private final int DELETE_BOOK_WHAT = 17;

	/**
	 * Set by operation and read by the worker and the success callback.
	 */
	private String packageId;
	
	private DeleteBookDialog deleteBookDialog;

	public interface ErrorCode {
		/**
		 * 删除书包出错
		 */
		public static final int OTHER_ERROR = 0;
	}

	public interface OnDelBookListener extends OnOperationListener {
		/**
		 * 成功回调
		 * 
		 * @param packageId
		 */
		public void onSuccess(String packageId);

		/**
		 * 出错
		 * 
		 * @param errorCode
		 * @param errorMsg
		 */
		public void onError(int errorCode, String errorMsg);
		
		/**
		 * 取消操作
		 */
		public void onCancel();
	}

	public DeleteBookOperation(Context context) {
		super(context);
	}

	@Override
	public void operation(Object... objects) {
		// At least one argument is required; an empty array throws ArrayIndexOutOfBoundsException,
		// and a null element becomes the text "null".
		packageId = String.valueOf(objects[0]);
		// 显示删除书包对话框
		showDeleteBookDialog();
	}
	
	/**
	 * 显示删除书包对话框
	 */
	private void showDeleteBookDialog(){
		if (deleteBookDialog == null) {
			deleteBookDialog = new DeleteBookDialog(getContext());
		}
		deleteBookDialog.setDelBookCallBack(new DeleteBookDialog.DelBookCallBack() {
			@Override
			public void delBook() {
				toDeleteBook();
			}

			@Override
			public void onCancel() {
				DeleteBookOperation.this.onCancel();
			}
		});
		deleteBookDialog.showDialog();
	}

	/**
	 * 取消删除书包
	 */
	private void onCancel() {
		// The cast needs the listener to be an OnDelBookListener; with no listener the cancel is
		// dropped.
		if (onOperationListener != null) {
			((OnDelBookListener) onOperationListener).onCancel();
		}
	}
	/**
	 * 删除书包
	 */
	private void toDeleteBook() {
		showProgressDialog(getString(R.string.del_str));
		new Thread() {
			public void run() {
				// Companion ids are read from the package JSON before any deletion runs.
				PackageJsonDao jsonDao = new PackageJsonDao(UserDirHelper.getInnerPkgContentFile(packageId));
				ProblemPackage unitPackage = jsonDao.getUnitProblemPackage();
				ProblemPackage termPackage = jsonDao.getTermProblemPackage();
				DataHandlerBusiness dataHandlerBusiness = new DataHandlerBusiness();
				// Only this result decides success; failures while deleting the unit or term
				// packages are not reported.
				boolean result = dataHandlerBusiness.deleteBookData(null, packageId);
				// Each companion package is deleted only if the JSON yields one.
				if(unitPackage!=null){
					dataHandlerBusiness.deleteBookData(null, unitPackage.getId());
				}
				if(termPackage!=null){
					dataHandlerBusiness.deleteBookData(null, termPackage.getId());
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("result", result);
				Message msg = handler.obtainMessage();
				msg.what = DELETE_BOOK_WHAT;
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}.start();
	}
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case DELETE_BOOK_WHAT:
			dealDelBookResult(msg.getData());
			break;
		}
	}
	
	/**
	 * 删除书包返回结果
	 * @param bundle
	 */
	private void dealDelBookResult(Bundle bundle){
		dismissProgressDialog();
		// A null bundle or missing key counts as failure and leads to the OTHER_ERROR callback.
		boolean result = false;
		if(bundle!=null){
			result = bundle.getBoolean("result", false);
		}
		if (!result) {
			onDelBookFalse();
		} else {
			doDelBookSuccess();
		}
	}

	/**
	 * 显示删除书包出错
	 */
	private void onDelBookFalse() {
		onError(ErrorCode.OTHER_ERROR, getString(R.string.del_false));
	}

	/**
	 * 出错回调
	 * 
	 * @param errorCode
	 * @param errorMsg
	 */
	private void onError(int errorCode, String errorMsg) {
		if (onOperationListener != null) {
			((OnDelBookListener) onOperationListener).onError(errorCode,
					errorMsg);
		}
	}

	/**
	 * 删除书包成功
	 */
	private void doDelBookSuccess() {
		if (onOperationListener != null) {
			((OnDelBookListener) onOperationListener)
					.onSuccess(packageId);
		}
	}
}

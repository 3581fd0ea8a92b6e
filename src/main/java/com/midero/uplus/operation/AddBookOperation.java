package com.midero.uplus.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.midero.uplus.R;
import com.midero.uplus.business.QueryPackageBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.business.UserUrlHelper;
import com.midero.uplus.dao.PackageJsonDao;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.model.ProblemPackage;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

public abstract class AddBookOperation extends Operation {
	/** 下载包json完成 **/
	private final int DOWNLOAD_PKG_JSON_WHAT = 17;
	/**
	 * Created on first use by getQueryPackageBusiness and then shared by subclass lookups and the
	 * download thread.
	 */
	private QueryPackageBusiness queryPackageBusiness;
	/**是否是第一次添加 */
	protected boolean isFirstAdd = false;
	public interface ErrorCode {
		/**
		 * 无网错误
		 */
		public static final int NO_NET = 0;
		/**
		 * 无此书错误
		 */
		public static final int NO_BOOK = 1;
		/**
		 * 已经存在
		 */
		public static final int BOOK_EXISTED = 2;
		/**
		 * 其他错误
		 */
		public static final int OTHER_ERROR = 3;
	}
	
	public interface OnAddBookListener extends OnOperationListener {
		/**
		 * 成功结果
		 * @param packageId
		 */
		public void onSuccess(String packageId);

		/**
		 * 错误
		 * @param errorCode
		 * @param errorMsg
		 */
		public void onError(int errorCode, String errorMsg);
		
		/**
		 * 取消
		 */
		public void onCancel();
	}

	protected AddBookOperation(Context context) {
		super(context);
	}

	/**
	 * 开始下载增加书包
	 * 
	 * @param packageId
	 */
	protected void toDownloadBook(final String packageId) {
		// With no network the NO_NET error is reported at once, and no dialog or thread is
		// started.
		if (!NetworkStatus.getInstance(getContext()).isNetWorkEnable()) {
			onNoNETError();
		} else {
			showProgressDialog(getString(R.string.data_loading));
			// Assigned on the calling thread before the worker starts, so the worker never finds
			// the field null.
			queryPackageBusiness = getQueryPackageBusiness();
			new Thread() {
				public void run() {
					String packageJsonUrl = UserUrlHelper
							.getPackageJsonUrl(packageId);
					// The file written here is the same one PackageJsonDao reads below, so the
					// parse depends on this download finishing first.
					boolean result = UplusUtils
							.downloadFile(packageJsonUrl,
									UserDirHelper.getInnerPkgContentFile(packageId));
					// Inserts happen only after a successful download; a failed one inserts
					// nothing but still sends the message.
					if(result){
						PackageJsonDao jsonDao = new PackageJsonDao(UserDirHelper.getInnerPkgContentFile(packageId));
						ProblemPackage problemPackage = jsonDao.getSyncProblemPackage();
						queryPackageBusiness.insertPackage(problemPackage);
						queryPackageBusiness.insertPackage(jsonDao.getUnitProblemPackage());
						queryPackageBusiness.insertPackage(jsonDao.getTermProblemPackage());
						LogUtil.d(TAG, "problemPackage = "+problemPackage);
						LogUtil.d(TAG, "jsonDao.getUnitProblemPackage() = "+jsonDao.getUnitProblemPackage());
						LogUtil.d(TAG, "jsonDao.getTermProblemPackage() = "+jsonDao.getTermProblemPackage());
					}
					// The message is sent in both cases, so the progress dialog is dismissed
					// either way and the listener always gets an outcome.
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PKG_JSON_WHAT;
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					data.putString("packageId", packageId);
					msg.setData(data);
					msg.sendToTarget();
				}
			}.start();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Only the download message is handled here; every other code goes only to
		// super.handleMessage.
		case DOWNLOAD_PKG_JSON_WHAT:
			dealDownloadPkgJsonResult(msg.getData());
			break;
		}
	}

	@Override
	public void operation(Object... objects) {
		// No arguments means not a first add. Any value set earlier, such as by a subclass
		// constructor, is overwritten here.
		if(objects == null || objects.length < 1){
			isFirstAdd = false;
		}else{
			// The argument is turned into text and then parsed, so only text equal to "true" (any
			// case) gives true. For example, Boolean.TRUE gives "true" and so true, while "yes" or
			// a null element gives false.
			isFirstAdd = Boolean.valueOf(String.valueOf(objects[0]));
		}
		addBook();
	}
	
	protected abstract void addBook();
	
	protected QueryPackageBusiness getQueryPackageBusiness(){
		if(queryPackageBusiness==null){
			queryPackageBusiness = new QueryPackageBusiness();
		}
		return queryPackageBusiness;
	}
	
	/**
	 * 下载包json返回结果
	 * @param bundle
	 */
	private void dealDownloadPkgJsonResult(Bundle bundle){
		dismissProgressDialog();
		if(bundle == null){
			showAddBookFalseToast();
		}
		// A missing key counts as failure, and the id passed on is the one the worker put in the
		// bundle.
		boolean loadSuccess = bundle.getBoolean("result", false);
		String packageId = bundle.getString("packageId");
		if(loadSuccess){
			doAddBookSuccess(packageId);
		}else{
			showAddBookFalseToast();
		}
	}

	/**
	 * 回调增加书包成功
	 * @param packageId
	 */
	protected void doAddBookSuccess(String packageId) {
		// With no listener the result is dropped. The cast needs the listener to be an
		// OnAddBookListener; any other OnOperationListener throws ClassCastException.
		if (onOperationListener != null) {
			((OnAddBookListener) onOperationListener).onSuccess(packageId);
		}
	}


	protected void onError(int errorCode, String errorMsg) {
		if (onOperationListener != null) {
			((OnAddBookListener) onOperationListener).onError(errorCode,
					errorMsg);
		}
	}

	protected void onCancel() {
		LogUtil.i(TAG, "onCancel");
		if (onOperationListener != null) {
			((OnAddBookListener) onOperationListener).onCancel();
		}
	}

	/**
	 * 显示无网错误
	 */
	protected void onNoNETError() {
		// Each helper below pairs one ErrorCode with its string resource and sends both through
		// onError.
		onError(ErrorCode.NO_NET, getString(R.string.toakt_net_error));
	}
	
	/**
	 * 显示无此书错误
	 */
	protected void onNoBookError() {
		onError(ErrorCode.NO_BOOK, getString(R.string.remote_no_book));
	}
	/**
	 * 显示该教材存在
	 */
	protected void onBookExisted() {
		onError(ErrorCode.BOOK_EXISTED, getString(R.string.book_alwas_exise));
	}

	/**
	 * 显示添加教材错误
	 */
	protected void showAddBookFalseToast() {
		onError(ErrorCode.OTHER_ERROR, getString(R.string.data_loaded_failed));
	}


}

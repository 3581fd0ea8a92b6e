/*
 * Base screen that every subclass inherits to get shared lifecycle hooks, toasts, progress
 * dialogs, screen jumps, theme lookups and in-app update prompts. Each resume registers a
 * broadcast receiver, replays any pending update request through the static flag, and checks
 * whether a forced app update is due. The two update flows block each other through the
 * isDoingUpdate and isDoingForceUpdate flags. A forced update downloads a package file through
 * DownloadAsyncTask, whose listener either opens the downloaded file or reopens the force dialog
 * in retry mode.
 */
package com.midero.uplus.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.midero.uplus.R;
import com.midero.uplus.asynctask.DataUpdateTask;
import com.midero.uplus.asynctask.DownloadAsyncTask;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.update.TaskInfo;
import com.midero.uplus.update.VersionManager;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusActivityManager;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.CommonDialog;
import com.midero.uplus.widget.DownloadInfoDialog;
import com.midero.uplus.widget.OnDialogButtonClickListener;
import com.midero.uplus.widget.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Holds the runtime subclass's simple name, so log lines show the concrete screen rather than
	 * the base class.
	 */
	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Messages posted here are routed to handleMessage, which subclasses override.
	 */
	protected Handler handler = new InnerHandler(this);

	/**
	 * Shared by all instances, so an update request raised while one screen is active is shown by
	 * whichever screen resumes next. checkUpdate reads it and doUpdate clears it.
	 */
	public static boolean needShowUpdateDialog = false;
	private DownloadAsyncTask downloadAsyncTask;
	private TaskInfo mTask;
	private DownloadInfoDialog downloadInfoDialog;
	private CommonDialog forceUpdateDialog;
	private boolean isDoingForceUpdate = false;
	private CommonDialog updateDialog;
	private boolean isDoingUpdate = false;
	private ProgressDialog progressDialog;
	private PreferStore ps;
	private String appName;
	private boolean isForeground;
	/**
	 * Set when the last app download failed, so the force dialog is reopened with retry text
	 * instead of the normal prompt.
	 */
	private boolean forceUpdateFalse = false;

	/**
	 * Keeps only a weak reference, so queued messages do not keep a finished activity alive.
	 * Messages that arrive after the activity is collected are silently dropped.
	 */
	private static class InnerHandler extends Handler {
		private WeakReference<BaseActivity> activityRef;

		public InnerHandler(BaseActivity activity) {
			activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	protected void handleMessage(Message msg) {
	}
	
	protected void sendBaiduStat() {
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the theme chosen by BgThemeManager before any content view is created by
		// subclasses.
		setTheme(BgThemeManager.getInstance().getThemeId());
		LogUtil.i(TAG, "onCreate taskId : " + getTaskId());
		// Must run before a subclass calls setContentView, which is why it sits in the base
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UplusActivityManager.getInstance().addActivity(this);
		ps = new PreferStore(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(TAG, "onStart");
		DataCollectionHelper.onStart();
		NotificationManager nms = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification posted under id 272 whenever any screen becomes visible.
		nms.cancel(272);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
		DataCollectionHelper.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		isForeground = true;
		StatService.onResume(this);
		DataCollectionHelper.onResume(this);
		// The receiver is registered on every resume and unregistered on every pause, so only the
		// screen in front reacts to these broadcasts.
		registerDataChangedReceiver();
		// The pending-update check runs before the force check. If the data-update dialog opens
		// first, isDoingUpdate blocks the force dialog on this resume.
		checkUpdate();
		checkForceUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
		isForeground = false;
		StatService.onPause(this);
		DataCollectionHelper.onPause(this);
		if (dataChangedReceiver != null) {
			unregisterReceiver(dataChangedReceiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		UplusActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.midero.uplus.datachanged".equals(action)) {
				onDataChanged();
			} else if ("com.midero.uplus.forceupdate".equals(action)) {
				// A forceupdate broadcast runs the same guarded path as checkForceUpdate, so no
				// second dialog appears while one is already showing.
				doForceUpdate();
			} else if ("com.midero.uplus.ResUpdate".equals(action)) {
				// The flag is raised and then cleared immediately inside doUpdate. It therefore
				// only survives if this call returns before reaching that line.
				needShowUpdateDialog = true;
				doUpdate();
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 监听菜单键
		if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void registerDataChangedReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.midero.uplus.datachanged");
		intentFilter.addAction("com.midero.uplus.forceupdate");
		intentFilter.addAction("com.midero.uplus.ResUpdate");
		registerReceiver(dataChangedReceiver, intentFilter);
	}

	protected void onDataChanged() {
	}
	
	/** 从登录开始 ，包括登录,选择班级、学校等**/
	private boolean afterLoginActivity() {
		// Returns false on the screens listed here, and both update flows use it to stay silent on
		// those screens.
		return !(this.getClass().equals(IndextActivity.class)
				|| this.getClass().equals(LoginActivity.class)
				|| this.getClass().equals(RegisterActivity.class)
				|| this.getClass().equals(CompleteUserInfoAct.class)
				|| this.getClass().equals(FirstTipActivity.class));
	}
	
	/** 以下详情页面不需要显示更新对话框**/
	private boolean needShowUpdateDialog() {
		// Narrows afterLoginActivity further, so the data-update dialog is also suppressed on the
		// three listed detail screens. The force dialog is not affected by this narrowing.
		return afterLoginActivity() && !(
				this.getClass().equals(ShowExaminationDetailActivity.class)
				|| this.getClass().equals(ProblemDetailShowAct.class)
				|| this.getClass().equals(ErrorTopicDetailAct.class)
				);
		
	}
	
	protected void checkForceUpdate() {
		
		if (new VersionManager(this).needForceUpdate()) { // 需要更新版本
			doForceUpdate();
		}
	}
	
	private void checkUpdate() {
		if (needShowUpdateDialog) 
			doUpdate();
	}

	private void showForceUpdateDialog() {
		// The dialog is built once and reused, and only its message and right-button text change
		// between showings.
		if (forceUpdateDialog == null) {
			TextView infoTextView = UplusUtils.getTextView(getString(R.string.force_update_info),this);
			infoTextView.setBackgroundResource(R.color.popwindow_green);
			forceUpdateDialog = new CommonDialog(this, infoTextView,
					new String[] { getString(R.string.cancel_btn), getString(R.string.download_update1) },1);
		}
		forceUpdateDialog.setOnDialogButtonClickListener(onDialogButtonClickListener);
		// Consumes every key, including back, so the dialog can only be left through one of its
		// buttons.
		forceUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		if (forceUpdateFalse) {
			forceUpdateDialog.updateContentMessage(getString(R.string.download_failed));
			forceUpdateDialog.updateRightButtonText(getString(R.string.download_retry));
		} else {
			forceUpdateDialog.updateContentMessage(getString(R.string.force_update_info));
			forceUpdateDialog.updateRightButtonText(getString(R.string.download_update1));
		}
		forceUpdateDialog.showDialog();
		forceUpdateDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissForceUpdateDialog() {
		if (forceUpdateDialog != null) {
			forceUpdateDialog.dismiss();
		}
	}

	private void doUpdateApp() {
		showDownloadInfoDialog(getString(R.string.downloading_app));
		startDownloadAppThread();
	}

	private void showDownloadInfoDialog(String message) {
		if (downloadInfoDialog == null) {
			downloadInfoDialog = new DownloadInfoDialog(this);
		}
		downloadInfoDialog.showDialog();
		downloadInfoDialog.updateMessage(message);
	}

	private void updateProgress(int progressSize) {
		if (downloadInfoDialog != null) {
			downloadInfoDialog.updateProgressBar(progressSize);
		}
	}

	private void dismissDownlaodInfoDialog() {
		if (downloadInfoDialog != null) {
			downloadInfoDialog.dismiss();
		}
	}

	private void startDownloadAppThread() {
		// Cancels any earlier download before starting a new one, so only one task reports to the
		// shared downloadListener.
		if (downloadAsyncTask != null) {
			downloadAsyncTask.cancel(true);
			downloadAsyncTask = null;
		}
		downloadAsyncTask = new DownloadAsyncTask(downloadListener);
		downloadAsyncTask.setType(DownloadAsyncTask.NORMAL_TYPE);
		// mTask must be set here before the download starts, because getViewAppIntent reads its
		// storage location on success.
		mTask = getTask();
		downloadAsyncTask.execute(mTask);
	}

	DownloadAsyncTask.CommonDownloadListener downloadListener = new DownloadAsyncTask.CommonDownloadListener() {

		@Override
		public void downloadSuccess(Object sender, long serverTime) {
			dismissDownlaodInfoDialog();
			startActivity(getViewAppIntent());
			forceUpdateFalse = false;
			isDoingForceUpdate = false;
		}

		@Override
		public void downloadFalse(Object sender) {
			dismissDownlaodInfoDialog();
			forceUpdateFalse = true;
			// Reopens the force dialog in retry mode. Its right button then calls doUpdateApp
			// again, which restarts the download.
			showForceUpdateDialog();
			isDoingForceUpdate = false;
		}

		@Override
		public void haveDownloadPercent(Object sender, int persent) {
			updateProgress(persent);
			LogUtil.i(TAG, "downloadSize : " + persent);
		}
	};

	private TaskInfo getTask() {
		TaskInfo task = new TaskInfo();
		task.setFileName(appName);
		// For example, an appName of "x.apk" is fetched from UplusConfig.APP_UPDATE_URL followed
		// by "x.apk" and stored at the app directory plus "/x.apk".
		task.setDownloadUrl(UplusConfig.APP_UPDATE_URL + appName);
		task.setStorageLocation(UserDirHelper.getAppDir() + "/" + task.getFileName());
		return task;
	}

	private OnDialogButtonClickListener onDialogButtonClickListener = new OnDialogButtonClickListener() {

		@Override
		public void onRightButtonClick(Object sender) {
			// Both dialogs share this listener, so the sender is compared by identity to tell
			// which dialog was clicked.
			if (sender == forceUpdateDialog) {
				dismissForceUpdateDialog();
				doUpdateApp();
			} else if (sender == updateDialog) {
				dismissUpdateDialog();
				new DataUpdateTask(BaseActivity.this).execute();
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_OVERWRITE_LIB_OK, "c_overwrite_lib_ok", "");
			}
		}

		@Override
		public void onLeftButtonClick(Object sender) {
			if (sender == forceUpdateDialog) {
				dismissForceUpdateDialog();
				// Declining the forced update closes every activity that UplusActivityManager
				// tracks.
				UplusActivityManager.getInstance().exit();
			} else if (sender == updateDialog) {
				dismissUpdateDialog();
			}
		}

		@Override
		public void onDialogDismiss(Object sender) {
			if (sender == updateDialog) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_OVERWRITE_LIB_CANCEL, "c_overwrite_lib_cancel", "");
				// isDoingUpdate is cleared only on dismiss, so the data-update dialog blocks a
				// force dialog until it has closed.
				isDoingUpdate = false;
			}
		}
	};

	private void showUpdateDialog() {
		if (updateDialog == null) {
			updateDialog = new CommonDialog(this,
					UplusUtils.getTextView(getString(R.string.update_info),this),
					new String[] { getString(R.string.update_tittle),getString(R.string.cancel_btn), getString(R.string.data_cover) }, 0);
		}
		updateDialog.setOnDialogButtonClickListener(onDialogButtonClickListener);
		updateDialog.showDialog();
		DataCollectionHelper.onEvent(DataCollectionEventIdRelation.P_OVERWRITE_LIB, "p_overwrite_lib", "");
	}

	private void dismissUpdateDialog() {
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
	}

	/**
	 * 是否需要强制更新，是： 强制更新
	 */
	private void doForceUpdate() {
		// appName is empty when no remote version has been loaded, and an empty name stops the
		// force dialog below.
		appName = (VersionManager.remoteVersion == null) ? "" : VersionManager.remoteVersion.getAppName();
		// The dialog is skipped when a forced update is already running, when the data-update
		// dialog is open, or on the pre-login screens.
		if (!TextUtils.isEmpty(appName) && !isDoingForceUpdate && !isDoingUpdate && afterLoginActivity()) {
			LogUtil.i("uplus", "force to update");
			showForceUpdateDialog();
			isDoingForceUpdate = true;
		}
	}

	private void doUpdate() {
		// The request is used up even if no dialog follows. For example, a ResUpdate broadcast
		// received on ProblemDetailShowAct clears the flag, and needShowUpdateDialog() returns
		// false, so no later screen will show the prompt.
		needShowUpdateDialog = false;
		// The prompt is also skipped when PreferStore reports isForceUpdateData.
		if (!ps.isForceUpdateData() && !isDoingUpdate && !isDoingForceUpdate
		        && needShowUpdateDialog()) {
			showUpdateDialog();
			isDoingUpdate = true;
		}
	}

	private Intent getViewAppIntent() {
		Intent viewIntent = new Intent();
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type lets the system open the downloaded file with its
		// installer. FLAG_ACTIVITY_NEW_TASK starts that installer in its own task.
		viewIntent.setDataAndType(Uri.fromFile(new File(mTask.getStorageLocation())), "application/vnd.android.package-archive");
		return viewIntent;
	}

	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, ProgressDialog.DIALOG_NO_ICON);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	protected void showToast(String msg) {
		// Toasts are dropped while the screen is paused, and also when the message is null or
		// empty.
		if (isForeground && !TextUtils.isEmpty(msg)) {
			UplusUtils.showToast(this, msg, Gravity.CENTER);
		}
	}
	
	protected void showToast(int resId) {
		// Resource ids of 0 or below are ignored before getString is called.
		if (isForeground && resId > 0) {
			String msg = getString(resId);
			if (!TextUtils.isEmpty(msg)) {
				UplusUtils.showToast(this, msg, Gravity.CENTER);
			}
		}
	}
	
	public boolean isForeground() {
		return isForeground;
	}
	
	// this is activity jump method
	protected void showActivity(Class<?> cls) {
		showActivity(this, cls);
	}
	
	protected void showActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
	}
	
	protected void skipActivity(Class<?> cls) {
		showActivity(cls);
		// Starts the target screen first and then finishes this one, so the target replaces this
		// screen in the back stack.
		finish();
	}

	/** 通用的获取主题颜色 */
    public int getColorFromTheme(int attrID){
    	TypedValue typedvalue = new TypedValue();
    	// With resolveRefs set to true, references are followed to the final value, so data holds
    	// the colour itself.
    	this.getTheme().resolveAttribute(attrID, typedvalue, true);
    	return typedvalue.data;
    }

    /** 通用的获取主题里面的资源 */
    public int getResIdFromTheme(int attrID){
    	TypedValue typedvalue = new TypedValue();
    	// With resolveRefs set to false, an attribute that points to a resource leaves that
    	// resource's id in data instead of the resolved value.
    	this.getTheme().resolveAttribute(attrID, typedvalue, false);
    	return typedvalue.data;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG,"onActivityResult run");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the initial ACTION_DOWN of a touch that no child view consumed triggers
			// onSpaceTouch. Moves and ups are ignored.
			onSpaceTouch();
		}
		return super.onTouchEvent(event);
	}

	protected void onSpaceTouch() {
		hideSystemKeyBoard();
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSystemKeyBoard() {
		// peekDecorView returns null before the window's decor exists, and this check avoids
		// forcing the decor to be created. A null window token likewise skips the call.
		View v = this.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}

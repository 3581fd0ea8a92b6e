/*
 * Offers a share sheet with four targets: two go through an asynchronous WX share task and two
 * through the Tencent QQ and Qzone share classes. One instance is kept in a static field per
 * activity and reused by createDialog until dismiss clears it, and initeView wires the four
 * buttons on that instance. Share content comes from a bundle set by the caller and is reshaped
 * into the parameter bundle each Tencent share expects. The WX task reports back through a weakly
 * referenced handler that turns result codes into toasts. Clicks do nothing until a bundle is set.
 */
package com.midero.uplus.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.midero.uplus.R;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.service.ShareToWXTask;
import com.midero.uplus.utils.UplusUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shared across callers; createDialog replaces it when asked for a different activity, and
	 * dismiss sets it to null so the next request builds a fresh dialog.
	 */
	private static ShareDialog dialog = null;
	private View friendsBtn;
	private View zoneBtn;
	private View qqBtn;
	private View qqZoneBtn;
	private Bundle bundle;
	private ShareToWXTask shareToWXTask;
	private final Activity mActivity;
	/**
	 * type picks which analytics events the WX buttons record, and shareType picks the QQ bundle:
	 * only PROBLEM_TYPE selects the link bundle, and any other value selects the picture bundle.
	 * The two constant pairs share values but apply to different fields.
	 */
	private int type = EXERCISE_TYPE;
	private int shareType = PIC_TYPE;
	public static final int EXERCISE_TYPE = 0;
	public static final int ANALYSE_TYPE = 1;
	public static final int PROBLEM_TYPE=0;
	public static final int PIC_TYPE=1;

	/**
	 * Passed to the WX task; it holds the dialog only weakly, so pending results do not keep a
	 * dismissed dialog alive and are dropped once it has been collected.
	 */
	private Handler handler = new InnerHandler(this);

	// 腾讯的分享
	private Tencent mTencent;
	private QzoneShare mQzoneShare;
	private QQShare mQQShare;

	private ShareDialog(Activity context, int theme) {
		super(context, theme);
		mActivity = context;
		// 腾讯统一分配的应用id
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setShareType(int shareType){
		this.shareType = shareType;
	}

	/**
	 * Synchronized so concurrent callers get one instance; the layout is set only when a new
	 * dialog is built, so a reused one keeps its views.
	 */
	public synchronized static ShareDialog createDialog(Activity context) {
		if (dialog == null || dialog.mActivity != context) {
			dialog = new ShareDialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.share_dialog_layout);
		}
		return dialog;

	}

	public void initeView() {
		// Looks up views on the static instance rather than on this, so call it after createDialog
		// and before dismiss clears the field.
		friendsBtn = (View) dialog.findViewById(R.id.mms_friends);
		zoneBtn = (View) dialog.findViewById(R.id.mms_friends_zone);
		friendsBtn.setOnClickListener(this);
		zoneBtn.setOnClickListener(this);
		qqBtn = (View) dialog.findViewById(R.id.qq_friend);
		qqBtn.setOnClickListener(this);
		qqZoneBtn = (View) dialog.findViewById(R.id.qq_zone);
		qqZoneBtn.setOnClickListener(this);
	}

	public void setBundle(Bundle args) {
		this.bundle = args;
	}

	@Override
	public void dismiss() {
		dialog = null;
		super.dismiss();
	}

	private void dealShareToWxResult(Bundle data) {
		if (data != null) {
			// A missing result reads as -1, and codes without a case show no toast.
			int result = data.getInt(ShareToWXTask.SEND_TO_WX_RESULT, -1);
			switch (result) {
			case ShareToWXTask.SEND_TO_WX_VERSION_FALSE:
				UplusUtils.showToast(mActivity,mActivity.getString(R.string.wx_version),Gravity.CENTER);
				break;
			case ShareToWXTask.SEND_TO_WX_NOT_INSTALLED:
				UplusUtils.showToast(mActivity,mActivity.getString(R.string.uninstall_mms),Gravity.CENTER);
				break;
			case ShareToWXTask.SEND_TO_WX_FALSE:
				UplusUtils.showToast(mActivity,mActivity.getString(R.string.share_failed),Gravity.CENTER);
				break;
			}
		}
	}

	private static class InnerHandler extends Handler {

		private WeakReference<ShareDialog> dialogRef;

		public InnerHandler(ShareDialog dialog) {
			super();
			dialogRef = new WeakReference<ShareDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareDialog dialog = dialogRef.get();
			if (dialog != null) {
				switch (msg.what) {
				case ShareToWXTask.SHARED_CALLBACK_MSG:
					dialog.dealShareToWxResult(msg.getData());
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Without a bundle the click does nothing, not even close the dialog; with one, the share
		// starts first and the dialog closes right after.
		if (bundle != null) {
			if (id == R.id.mms_friends) {
				setBaiduMmsStat();
				startShareToWXTask(bundle);
				
			} else if (id == R.id.mms_friends_zone) {
				setBaiduFriendsZoneStat();
				startShareToWXTask(bundle);
				
			} else if (id == R.id.qq_friend) {
				doShareToQQ(getQQShareBundle());
				
			} else if (id == R.id.qq_zone) {
				doShareToQzone(getQzoneShareBundle());
			}
			dismiss();
		}
	}

	private void startShareToWXTask(Bundle args) {
		// Any previous task is cancelled and dropped before a new one is created, so only the
		// latest click's task is kept.
		if (shareToWXTask != null) {
			shareToWXTask.cancel(true);
			shareToWXTask = null;
		}
		shareToWXTask = new ShareToWXTask(mActivity, handler);
		shareToWXTask.execute(args);
	}

	private void setBaiduMmsStat() {
		if (type == EXERCISE_TYPE) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_SHARE_WX, "c_exercise_result_share_wx", "");
		} else if (type == ANALYSE_TYPE) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_ANALYSIS_SHARE_WX, "c_analysis_share_wx", "");
		}
	}

	private void setBaiduFriendsZoneStat() {
		if (type == EXERCISE_TYPE) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_EXERCISE_RESULT_SHARE_PYQ, "c_exercise_result_share_pyq", "");
		} else if (type == ANALYSE_TYPE) {
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.C_ANALYSIS_SHARE_PYQ, "c_analysis_share_pyq", "");
		}
	}

	private Bundle getQzoneShareBundle() {
		// 需要拿到的图片的url
		ArrayList<String> imgsList = new ArrayList<String>();
		imgsList.add("http://www.app.example/images/logo1.png");
		final Bundle qqParams = new Bundle();
		qqParams.putInt("req_type", 1);
		// Copies the caller's tittle, description and urlOrPath entries under the keys the Qzone
		// share expects, with a fixed logo as the only image.
		qqParams.putString("title", bundle.getString("tittle"));
		qqParams.putString("summary", bundle.getString("description"));
		// 点击后的跳转终点
		qqParams.putString("targetUrl", bundle.getString("urlOrPath"));
		qqParams.putStringArrayList("imageUrl", imgsList);
		return qqParams;
	}
	
	private Bundle getQQShareBundle(){
		if(shareType == PROBLEM_TYPE){
			return getQQShareProblemBundle();
		}else {
			return getQQSharePicBundle();
		}
	}
	
	private Bundle getQQSharePicBundle(){
		// The picture share needs a local file, so the bitmap stored under imgBitmap is written to
		// share.png in the app directory and its absolute path is sent.
		String file = saveBitmapToFile();
		Bundle params = new Bundle();
		params.putString("title", bundle.getString("tittle"));
		params.putString("summary", bundle.getString("description"));
		params.putString("targetUrl", "http://www.app.example/");
		params.putString("imageLocalUrl", file);
		params.putInt("req_type", 5);
		return params;
	}
	
	private Bundle getQQShareProblemBundle(){
		final Bundle qqParams = new Bundle();
		qqParams.putString("title", bundle.getString("tittle"));
		qqParams.putString("summary", bundle.getString("description"));
		// 点击后的跳转终点
		qqParams.putString("targetUrl", bundle.getString("urlOrPath"));
		qqParams.putString("imageUrl", "http://www.app.example/images/logo1.png");
		qqParams.putInt("req_type", 1);
		return qqParams;
	}
	
	private String saveBitmapToFile() {
		File file = new File(UserDirHelper.getAppDir(), "share.png");
		// Any existing share.png is deleted first, so each share writes the current bitmap to the
		// same path.
		if (file.exists()) {
			file.delete();
		}
		Bitmap bitmap = (Bitmap) bundle.getParcelable("imgBitmap");
		UplusUtils.saveBitmapAsFile(bitmap, file);
		return file.getAbsolutePath();
	}

	private void doShareToQzone(final Bundle params) {
		if (mQzoneShare == null) {
			// Share objects are created once per dialog from the Tencent instance's token and
			// reused on later clicks; each share call then runs on a new thread.
			mQzoneShare = new QzoneShare(mActivity, mTencent.getQQToken());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQzoneShare.shareToQzone(mActivity, params, new IUiListener() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onError(UiError e) {
						UplusUtils.showToast(mActivity,e.errorMessage,Gravity.CENTER);
					}

					@Override
					public void onComplete(Object response) {

					}
				});
			}
		}).start();
	}

	private void doShareToQQ(final Bundle params) {
		if (mQQShare == null) {
			mQQShare = new QQShare(mActivity, mTencent.getQQToken());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(mActivity, params, new IUiListener() {
					@Override
					public void onCancel() {
						//cancel
					}

					@Override
					public void onError(UiError e) {
						UplusUtils.showToast(mActivity,e.errorMessage,Gravity.CENTER);
					}

					@Override
					public void onComplete(Object response) {
					}
				});
			}
		}).start();
	}
}

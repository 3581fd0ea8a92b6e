/*
 * Lets the user choose a picture from the gallery or the camera and turns the result into a file
 * path for OnPickPictureListener. showHeadPicDialog builds SetHeadPicDialog once; its callbacks
 * start activities for result using this class's two request codes. The Activity given to the
 * constructor must therefore forward its onActivityResult here. Gallery results are resolved
 * through the MediaStore DATA column, and camera results use the file from
 * UserDirHelper.getCameraFile.
 */
package com.midero.uplus.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.activity.SetHeadPicDialog;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.UplusUtils;

public class PickPictureManager {

	private static final String TAG = "PickPictureManager";

	/**
	 * The host Activity must not use these codes for other requests, because onActivityResult
	 * claims both.
	 */
	private final int IMAGE_REQUEST_CODE = 0x300;
	private final int CAMERA_REQUEST_CODE = 0x301;

	public static interface OnPickPictureListener {
		void onPickPictureComplete(String picturePath);
	}

	private SetHeadPicDialog setHeadPicDialog;

	private Context mContext;

	private OnPickPictureListener listener;

	public PickPictureManager(Activity context, OnPickPictureListener listener) {
		this.mContext = context;
		this.listener = listener;
	}
	
	public OnPickPictureListener getListener() {
		return listener;
	}

	public void setListener(OnPickPictureListener listener) {
		this.listener = listener;
	}

	/**
	 * The dialog and its callbacks are created on the first call only; later calls just change the
	 * title and show it. getContext() is cast to Activity, which the constructor's parameter type
	 * guarantees.
	 */
	public void showHeadPicDialog(String title) {
		if (setHeadPicDialog == null) {
			setHeadPicDialog = new SetHeadPicDialog(getContext(),
					R.style.CustomDialog, new SetHeadPicDialog.OnChangeHeadTypeListener() {

						@Override
						public void doSeletctPic() {
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							try {
								((Activity) getContext()).startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							} catch (ActivityNotFoundException e) {
								UplusUtils.showToast(getContext(),
										getContext().getString(
												R.string.no_gallery),
										Gravity.CENTER);
							}

						}

						@Override
						public void doTakePic() {
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (UplusUtils.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT, Uri
												.fromFile(UserDirHelper
														.getCameraFile()));
							}
							try {
								((Activity) getContext()).startActivityForResult(intentFromCapture,	CAMERA_REQUEST_CODE);
							} catch (Exception e) {
								UplusUtils
										.showToast(
												getContext(),
												getContext()
														.getString(
																R.string.no_app_to_take_picture),
												Gravity.CENTER);
							}
						}
					});
		}
		setHeadPicDialog.setTitle(title);
		setHeadPicDialog.show();
	}

	/**
	 * Returns true for either request code even when the result is not RESULT_OK, so the caller
	 * treats it as handled. For example, code 0x300 with RESULT_CANCELED gives no callback and
	 * returns true. The listener runs only on RESULT_OK and may receive null when the gallery
	 * returns no data or no row.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult");
		String picturePath = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					picturePath = selectPic(data.getData());
				}
				break;
			case CAMERA_REQUEST_CODE:
				picturePath = UserDirHelper.getCameraFile().getAbsolutePath();
				break;
			default:
				return false;
			}
			if (listener != null) {
				listener.onPickPictureComplete(picturePath);
			}
		}
		return requestCode == IMAGE_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE;
	}

	/**
	 * Queries only the DATA column and reads the first row. It returns null when the cursor is
	 * null or empty, and closes the cursor whenever one was returned.
	 */
	public String selectPic(Uri uri) {
		String selectPicPath = null;
		String[] imgs = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContext().getContentResolver().query(uri, imgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				selectPicPath = cursor.getString(index);
			}
			cursor.close();
		}
		return selectPicPath;
	}

	private Context getContext() {
		return mContext;
	}

}

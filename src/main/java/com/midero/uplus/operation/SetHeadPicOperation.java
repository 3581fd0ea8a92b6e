/*
 * Lets the user choose a portrait from the gallery or the camera, passes it through the
 * PortraitCropper activity, and uploads the cropped file as the current user's head picture.
 * operation() opens the chooser dialog, and the host activity must forward its results to
 * onActivityResult, where three request codes chain the gallery or camera result into the cropper
 * and the cropper's result into the upload. The cropped file's path is kept in headCropPath
 * between that step and the later success step. The upload runs on a new thread and reports back
 * by posting COMMIT_SUCCESS or COMMIT_FALSE to the handler, and handleMessage turns these into
 * OnSetHeadPicListener callbacks.
 */
package com.midero.uplus.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;

import com.midero.uplus.R;
import com.midero.uplus.activity.PortraitCropper;
import com.midero.uplus.activity.SetHeadPicDialog;
import com.midero.uplus.business.UserBusiness;
import com.midero.uplus.business.UserDirHelper;
import com.midero.uplus.dao.PreferStoreManager;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.exception.JsondataException;
import com.midero.uplus.exception.NetworkConnectException;
import com.midero.uplus.exception.NetworkException;
import com.midero.uplus.httpservice.NetworkStatus;
import com.midero.uplus.utils.UplusUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

public class SetHeadPicOperation extends Operation {
	/**
	 * These three codes tell the results apart in onActivityResult, so they must stay distinct
	 * from each other and from any other request codes the host activity uses.
	 */
	private final int IMAGE_REQUEST_CODE = 0x300;
	private final int CAMERA_REQUEST_CODE = 0x301;
	private final int RESULT_REQUEST_CODE = 0x302;
	/**
	 * After a crop, choiceHeadPic and then startCommitHeadPic are called at once, and one of
	 * commitHeadPicSuccess or commitHeadPicFalse follows after the upload; any listener set on
	 * this operation must implement this interface, since every callback casts to it.
	 */
	public interface OnSetHeadPicListener extends OnOperationListener{
		void choiceHeadPic(Bitmap bitmap);
		void startCommitHeadPic();
		void commitHeadPicSuccess(Bitmap bitmap);
		void commitHeadPicFalse();
	}
	/**
	 * Set on the main thread before the upload thread starts, and read again by
	 * commitHeadPicSuccess to decode and store the final picture.
	 */
	private String headCropPath;
	private SetHeadPicDialog setHeadPicDialog;
	public SetHeadPicOperation(Activity context) {
		super(context);
	}

	@Override
	public void operation(Object... paramArgs) {
		showHeadPicDialog();
	}
	
	/**
	 * The dialog is built once and reused, and its two callbacks only launch activities whose
	 * results return through onActivityResult.
	 */
	private void showHeadPicDialog(){
		if(setHeadPicDialog==null){
			setHeadPicDialog = new SetHeadPicDialog(getContext(), R.style.CustomDialog,new SetHeadPicDialog.OnChangeHeadTypeListener(){
				@Override
				public void doSeletctPic() {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					try {
						((Activity) getContext()).startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
					} catch (ActivityNotFoundException e) {
						UplusUtils.showToast(getContext(), getString(R.string.no_gallery), Gravity.CENTER);
					}
				}

				@Override
				public void doTakePic() {
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Only with an SD card is the output file set; the CAMERA_REQUEST_CODE branch
					// reads that same camera file back.
					if (UplusUtils.hasSdcard()) {
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(UserDirHelper.getCameraFile()));
					}
					try {
						((Activity) getContext()).startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
					} catch (Exception e) {
						UplusUtils.showToast(getContext(), getString(R.string.no_app_to_take_picture), Gravity.CENTER);
					}
				}
			});
		}
		setHeadPicDialog.show();
	}
	
	/**
	 * The host activity must call this from its own onActivityResult; codes other than these three
	 * are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// This branch checks only that data is present, not the result code, and the path from
			// selectPic may be null when the lookup finds no row.
			if (data != null) {
				Uri datauri = data.getData();
				String selectedImage = selectPic(datauri);
				bundle.putString("imagePath", selectedImage);
				intent.putExtras(bundle);
				intent.setClass(getContext(), PortraitCropper.class);
				((Activity) getContext())
						.startActivityForResult(intent, RESULT_REQUEST_CODE);
			}
			break;
		case CAMERA_REQUEST_CODE:
			// The captured image is read from the known camera file rather than from data, so only
			// RESULT_OK is checked here.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			if (UplusUtils.hasSdcard()) {
				bundle.putString("imagePath", UserDirHelper.getCameraFile()
						.getAbsolutePath());
				intent.putExtras(bundle);
				intent.setClass(getContext(), PortraitCropper.class);
				((Activity) getContext())
						.startActivityForResult(intent, RESULT_REQUEST_CODE);
			} else {
				UplusUtils.showToast(getContext(), "未找到存储卡，无法存储照片", Gravity.CENTER);
			}
			break;
		case RESULT_REQUEST_CODE:
			// The cropper returns the file path in the "cropImagePath" extra; if the file is
			// missing, nothing further happens and no listener callback fires.
			if (resultCode == Activity.RESULT_OK && data != null) {
				final File cropImage = new File((String) data.getExtras()
						.get("cropImagePath"));
				if (cropImage.exists()) {
					headCropPath = cropImage.getAbsolutePath();
					// A preview bitmap is decoded on the main thread and handed to the listener
					// before the upload begins.
					Bitmap bmTemp = BitmapFactory.decodeFile(headCropPath);
					doChoiceHeadPic(bmTemp);
					startCommitHeadPic();
					// The network upload runs off the main thread, and its outcome comes back only
					// through handler messages.
					new Thread(new Runnable() {
						@Override
						public void run() {
							updateHeadPic(cropImage);
						}
					}).start();
				}
			}
			break;
		}
	}
	
	private void doChoiceHeadPic(Bitmap bitmap){
		if(onOperationListener!=null){
			((OnSetHeadPicListener)onOperationListener).choiceHeadPic(bitmap);
		}
	}
	
	private void startCommitHeadPic(){
		if(onOperationListener!=null){
			((OnSetHeadPicListener)onOperationListener).startCommitHeadPic();
		}
	}
	
	/**
	 * An empty headCropPath is treated as failure; otherwise the crop is decoded again, saved as
	 * the user's head picture file, and passed to the listener.
	 */
	private void commitHeadPicSuccess(){
		if (TextUtils.isEmpty(headCropPath)) {
			commitHeadPicFalse();
		} else {
			Bitmap bmTemp = BitmapFactory.decodeFile(headCropPath);
			UplusUtils.saveBitmapAsFile(bmTemp,UserDirHelper.getUserHeadPicFile());
			if(onOperationListener!=null){
				((OnSetHeadPicListener)onOperationListener).commitHeadPicSuccess(bmTemp);
			}
		}
	}
	
	private void commitHeadPicFalse(){
		if(onOperationListener!=null){
			((OnSetHeadPicListener)onOperationListener).commitHeadPicFalse();
		}
	}
	
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column, returning null
	 * when the query gives no cursor or no first row.
	 */
	public String selectPic(Uri uri) {
		String selectedImage = null;
		String[] imgs = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContext().getContentResolver().query(uri, imgs,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				selectedImage = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return selectedImage;
	}
	
	private void updateHeadPic(File image) {
		// Without a network the upload fails at once, with no analytics event.
		if(!NetworkStatus.getInstance(getContext()).isNetWorkEnable()){
			handler.sendEmptyMessage(COMMIT_FALSE);
		}else{
			boolean result = false;
			UserBusiness userBusiness = new UserBusiness(getContext());
			DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT, "e_upload_portrait", "");
			String userId = getPreferStore().getCurrentUserId();
			try {
				FileInputStream fileInStr = new FileInputStream(image);
				Map<String,String>  headPicMap=userBusiness.updateUserImage(fileInStr, userId);
				String resultCode = headPicMap.get("resultCode");
				String headUrl=headPicMap.get("resultData");
				// Only the result code "110" counts as success, and then the returned URL is
				// stored as the user's head picture URI.
				if ("110".equals(resultCode)) {
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_OK, "e_upload_portrait_ok", "");
					result = true;
					PreferStoreManager.getInstance().getPreferStore().saveUserHeadPicUri(headUrl);
				}else{// No need to set result,defaults is false.
					// A missing code is logged as the text "null".
					DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_FAILED, "e_upload_portrait_failed", ""+resultCode, ""+resultCode);
				}
			} catch (FileNotFoundException e) {
				// Each exception type logs its own short code, and result stays false, so
				// COMMIT_FALSE is posted below.
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_FAILED, "e_upload_portrait_failed", "FFE", "FileNotFound");
				e.printStackTrace();
			} catch (JsondataException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_FAILED, "e_upload_portrait_failed", "JE", "JsondataE");
				e.printStackTrace();
			} catch (NetworkException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_FAILED, "e_upload_portrait_failed", "NE", "NetWorkE");
				e.printStackTrace();  
			} catch (NetworkConnectException e) {
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.E_UPLOAD_PORTRAIT_FAILED, "e_upload_portrait_failed", "NCE", "NetWorkConnectE");
				e.printStackTrace();
			}
			// Exactly one message is posted on every path through this method.
			if (result) {
				handler.sendEmptyMessage(COMMIT_SUCCESS);
			} else {
				handler.sendEmptyMessage(COMMIT_FALSE);
			}
		}
	}
	
	/**
	 * Message codes posted by updateHeadPic and read back by handleMessage.
	 */
	private final int COMMIT_SUCCESS = 0x110;
	private final int COMMIT_FALSE = 0x111;
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case COMMIT_SUCCESS:
			commitHeadPicSuccess();
			break;
		case COMMIT_FALSE:
			commitHeadPicFalse();
			break;
		}
	}
}

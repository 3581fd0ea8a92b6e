/*
 * Runs the WeChat share check off the UI thread and reports the result to a Handler.
 * doInBackground makes an IWXAPI and always puts SHARED_CALLBACK_MSG under "what". It stores
 * SEND_TO_WX_NOT_INSTALLED when WeChat is missing, and SEND_TO_WX_FALSE when the first parameter
 * bundle is null. onPostExecute runs on the UI thread and sends the result bundle as message data,
 * with the message's what value taken from that bundle.
 */
package com.midero.uplus.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享任务，在后台线程中检查分享条件并返回结果
 * 
 */

public class ShareToWXTask extends AsyncTask<Bundle, Integer, Bundle> {

	/**
	 * Keys for the parameter bundle. The URL or path is read under WX_URL_OR_PATH ("WxUrlOrPath"),
	 * not URL_OR_PATH.
	 */
	public static final String TYPE = "type";
	public static final String SCENE_TYPE = "sceneType";
	public static final String URL_OR_PATH = "urlOrPath";
	public static final String DESCRIPTION = "description";
	public static final String THUMB = "thumb";
	public static final String TITTLE = "tittle";
	public static final String WX_TYPE_NET_URL = "netUrl";
	public static final String WX_TYPE_IMAGE_URL = "imageUrl";
	public static final String WX_TYPE_IMAGE_PATH = "imageBitmapPath";
	public static final String WX_TYPE_IMAGE_BITMAP = "imageBitmap";
	public static final String IMG_BITMAP = "imgBitmap";
	public static final String WX_TYPE_VIDEO = "video";
	public static final String WX_TYPE_MUSIC = "music";
	public static final String WX_TYPE_TEXT = "text";
	public static final String WX_URL_OR_PATH = "WxUrlOrPath";
	public static final String SEND_TO_WX_RESULT = "sendToWxResult";
	/**
	 * Result codes stored under SEND_TO_WX_RESULT in the callback bundle.
	 */
	public static final int SEND_TO_WX_SUCCESS = 0;
	public static final int SEND_TO_WX_FALSE = 1;
	public static final int SEND_TO_WX_VERSION_FALSE = 2;
	public static final int SEND_TO_WX_NOT_INSTALLED = 3;
	/**
	 * Used as Message.what, so the receiving Handler can recognise share results.
	 */
	public static final int SHARED_CALLBACK_MSG = 65;
	public static final int THUMB_SIZE = 150;
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private Context context;
	private Handler mHandler;

	public ShareToWXTask(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Bundle doInBackground(Bundle... params) {
		Bundle callback = new Bundle();
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		// Set before any branch, so onPostExecute always finds a message code.
		callback.putInt("what", ShareToWXTask.SHARED_CALLBACK_MSG);

		// execute must be given at least one argument (which may be null), or indexing params
		// throws.
		Bundle paramBundle = params[0];

		if (!api.isWXAppInstalled()) {// 判断是否装有微信
			callback.putInt(ShareToWXTask.SEND_TO_WX_RESULT,
					ShareToWXTask.SEND_TO_WX_NOT_INSTALLED);
		}
		else if (paramBundle == null) {
			callback.putInt(ShareToWXTask.SEND_TO_WX_RESULT,
					ShareToWXTask.SEND_TO_WX_FALSE);
		} else {
			// In this branch no result code is written. Bundle.getInt on the receiving side
			// returns 0 for an absent key, which equals SEND_TO_WX_SUCCESS.
			String type = paramBundle.getString(ShareToWXTask.TYPE);
			int sceneType = paramBundle.getInt(ShareToWXTask.SCENE_TYPE);
			String description = paramBundle
					.getString(ShareToWXTask.DESCRIPTION);
			String title = paramBundle.getString(ShareToWXTask.TITTLE);
			String urlOrPath = paramBundle
					.getString(ShareToWXTask.WX_URL_OR_PATH);
			Bitmap bitmap = paramBundle
					.getParcelable(ShareToWXTask.IMG_BITMAP);
			Bitmap thumb = paramBundle.getParcelable(ShareToWXTask.THUMB);
		}
		return callback;

	}

	@Override
	protected void onPostExecute(Bundle result) {
		// mHandler must be non-null. obtainMessage makes the handler the message target, and
		// sendToTarget queues the message on that handler.
		Message msg = mHandler.obtainMessage(result.getInt("what"));
		msg.setData(result);
		msg.sendToTarget();
	}

}

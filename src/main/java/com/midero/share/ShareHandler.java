/*
 * Turns a caller's share bundle into the argument bundle read by the share dialog and
 * ShareToWXTask, then shows the dialog. The request type fixed at construction only decides which
 * statistic type the dialog records.
 */
package com.midero.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.midero.uplus.service.ShareToWXTask;
import com.midero.uplus.widget.ShareDialog;

/**
 * 分享：把调用方的内容转成分享对话框和微信分享使用的参数，并显示分享对话框
 */
public class ShareHandler {
	/** 分享来源，如com.midero.share.junior.sync_problem */
	private String requestType;

	public ShareHandler(String requestType) {
		this.requestType = requestType;
	}

	/** 分享类型取自bundle中的type */
	public void doShare(Activity activity, Bundle bundle) {
		// A missing type key reads as 0, the link type described below.
		doShare(activity, bundle.getInt("type"), bundle);
	}

	/**
	 * @param shareType 0 链接（题目），1 图片
	 * @param bundle tittle、content、imageObj、targetUrl、wxTargetUrl
	 */
	public void doShare(Activity activity, int shareType, Bundle bundle) {
		Bundle args = new Bundle();
		// Only the picture type maps to the bitmap variant; every other value, unknown ones
		// included, is sent as a net URL share.
		args.putString(ShareToWXTask.TYPE, shareType == ShareDialog.PIC_TYPE ? ShareToWXTask.WX_TYPE_IMAGE_BITMAP
				: ShareToWXTask.WX_TYPE_NET_URL);
		args.putString(ShareToWXTask.TITTLE, bundle.getString("tittle"));
		args.putString(ShareToWXTask.DESCRIPTION, bundle.getString("content"));
		args.putString(ShareToWXTask.URL_OR_PATH, bundle.getString("targetUrl"));
		args.putString(ShareToWXTask.WX_URL_OR_PATH, bundle.getString("wxTargetUrl"));
		Bitmap image = bundle.getParcelable("imageObj");
		// Without imageObj, neither an image nor a thumbnail is put, so the share carries only
		// text and URLs.
		if (image != null) {
			args.putParcelable(ShareToWXTask.IMG_BITMAP, image);
			// The thumbnail is scaled to THUMB_SIZE on both sides, with filtering on, whatever the
			// aspect ratio of the source.
			args.putParcelable(ShareToWXTask.THUMB, Bitmap.createScaledBitmap(image, ShareToWXTask.THUMB_SIZE,
					ShareToWXTask.THUMB_SIZE, true));
		}
		ShareDialog dialog = ShareDialog.createDialog(activity);
		dialog.initeView();
		// 能力分析的分享单独统计
		dialog.setType(requestType.contains(".analysis") ? ShareDialog.ANALYSE_TYPE : ShareDialog.EXERCISE_TYPE);
		dialog.setShareType(shareType);
		dialog.setBundle(args);
		dialog.show();
	}
}

/*
 * Wraps a lazily built, non-cancelable Dialog that shows a download's progress bar, percentage and
 * message text. The Dialog and its views are created on the first showDialog, updateProgressBar or
 * setCanceledOnTouchOutside call and reused afterwards. Dismissal is reported back through the
 * OnDialogButtonClickListener's onDialogDismiss.
 */
package com.midero.uplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;

/**
 * 下载资源时提示更新的提示框
 */
public class DownloadInfoDialog implements DialogInterface.OnDismissListener {
	private Context context;
	private Dialog dialog;

	private ProgressBar progressBar;// 进度条
	private TextView downloadSizeText;// 下载进度百分比
	private TextView infoText;// 显示信息
	private OnDialogButtonClickListener onDialogButtonClickListener;

	public DownloadInfoDialog(Context context) {
		super();
		this.context = context;
	}

	public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
		this.onDialogButtonClickListener = listener;
	}

	/** 显示dialog */
	public void showDialog() {
		if (dialog == null) {
			createDialog();
		}
		dialog.show();
	}

	/** 更新显示的信息 */
	public void updateMessage(String message) {
		// Before the dialog is first built, infoText is null, so messages sent that early are
		// dropped and are not shown later.
		if (infoText != null) {
			infoText.setText(message);
		}
	}

	/**
	 * 更新进度条的进度
	 * 
	 * @param percent
	 *            0-100
	 */
	public void updateProgressBar(int percent) {
		// Progress updates build and show the dialog on demand, so callers may skip showDialog.
		if (dialog == null) {
			showDialog();
		}
		progressBar.setProgress(percent);
		// A percent of 45 sets the bar to 45 and the label to "45%".
		downloadSizeText.setText(percent+"%");
	}

	/** 创建dialog */
	private void createDialog() {
		dialog = new Dialog(context, R.style.CustomDialog);

		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.download_info_dialog, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
		downloadSizeText = (TextView) contentView.findViewById(R.id.percent_text);
		infoText = (TextView) contentView.findViewById(R.id.info_text);
		
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(false);
		// Returning true consumes every key event, including Back, so keys cannot close the
		// dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		if (dialog == null) {
			// Builds the dialog without showing it, so the flag is in place before showDialog.
			createDialog();
		}
		dialog.setCanceledOnTouchOutside(cancel);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onDialogButtonClickListener != null) {
			onDialogButtonClickListener.onDialogDismiss(this);
		}
	}
}

/*
 * A two-button dialog with an optional title and a replaceable content view inside a fixed layout.
 * The constructor inflates the layout, sizes the window, fills the title and button texts
 * according to the style, and routes both button clicks and the final dismissal to one
 * OnDialogButtonClickListener. The buttons do not close the dialog themselves; the listener
 * decides when to call dismiss.
 */
package com.midero.uplus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midero.uplus.R;

/**
 * 通用对话框：标题（可无）、内容、左右两个按钮
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
	protected Context context;
	private TextView tittleText;
	private FrameLayout contentLayout;
	private Button leftBtn;
	private Button rightBtn;
	private View contentView;
	private OnDialogButtonClickListener onDialogButtonClickListener;

	/**
	 * @param contentView 内容，可为null
	 * @param texts 样式0：{标题, 左按钮, 右按钮}；样式1：{左按钮, 右按钮}
	 * @param style 0 有标题，1 无标题
	 */
	public CommonDialog(Context context, View contentView, String[] texts, int style) {
		super(context, R.style.CustomDialog);
		this.context = context;
		// The layout is set through Dialog's own method; the overridden setContentView(View) only
		// swaps the inner content area and needs contentLayout, which is found below.
		super.setContentView(R.layout.common_dialog);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The width is five sixths of the screen width, e.g. 1080 px gives 900 px.
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels * 5 / 6;
		getWindow().setAttributes(layoutParams);

		tittleText = (TextView) findViewById(R.id.common_dialog_tittle);
		contentLayout = (FrameLayout) findViewById(R.id.common_dialog_content);
		leftBtn = (Button) findViewById(R.id.common_dialog_left_btn);
		rightBtn = (Button) findViewById(R.id.common_dialog_right_btn);
		// Style 0 needs three texts and any other style needs two; too short an array throws
		// ArrayIndexOutOfBoundsException.
		if (style == 0) {
			tittleText.setText(texts[0]);
			leftBtn.setText(texts[1]);
			rightBtn.setText(texts[2]);
		} else {
			tittleText.setVisibility(View.GONE);
			leftBtn.setText(texts[0]);
			rightBtn.setText(texts[1]);
		}
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// This runs only after contentLayout is found, because the override adds the view into it.
		setContentView(contentView);
		// 对话框关闭后回调（不在dismiss()里直接回调）
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDialogButtonClickListener != null) {
					onDialogButtonClickListener.onDialogDismiss(CommonDialog.this);
				}
			}
		});
	}

	public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
		this.onDialogButtonClickListener = listener;
	}

	/** 设置内容区域的view */
	@Override
	public void setContentView(View view) {
		this.contentView = view;
		// Any previous content is removed first, so a null view leaves the area empty.
		contentLayout.removeAllViews();
		if (view != null) {
			contentLayout.addView(view);
		}
	}

	public void showDialog() {
		show();
	}

	/** 换上新的内容后显示 */
	public void showDialog(View view) {
		setContentView(view);
		show();
	}

	/** 内容为文字时更新文字 */
	public void updateContentMessage(String message) {
		// Does nothing unless the current content is a TextView.
		if (contentView instanceof TextView) {
			((TextView) contentView).setText(message);
		}
	}

	public void updateRightButtonText(String text) {
		rightBtn.setText(text);
	}

	public void setRightBtnTextColor(int color) {
		rightBtn.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the buttons do nothing, not even close the dialog.
		if (onDialogButtonClickListener == null) {
			return;
		}
		if (v == leftBtn) {
			onDialogButtonClickListener.onLeftButtonClick(this);
		} else if (v == rightBtn) {
			onDialogButtonClickListener.onRightButtonClick(this);
		}
	}
}

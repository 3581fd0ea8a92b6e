/*
 * Lets the user pick a textbook difficulty, basic or advanced, with two radio buttons and reports
 * it through DifficultySelectCallBack. The constructor passes null content so the CommonDialog
 * setup runs first, and init then builds the radio group. Confirming passes 1 for advanced and 0
 * for basic; any other close calls onCancel.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.midero.uplus.R;
import com.midero.uplus.utils.UplusUtils;

/**
 * 选择教材难度：0 基础，1 进阶
 */
public class DifficultyChoiceDialog extends CommonDialog {
	private RadioButton scholarBtn;
	private DifficultySelectCallBack callBack;
	private boolean onRightClicked = false;

	private OnDialogButtonClickListener dialogListener = new OnDialogButtonClickListener() {
		@Override
		public void onRightButtonClick(Object o) {
			onRightClicked = true;
			if (callBack != null) {
				// Only the advanced button is checked here, so every other state, basic included,
				// gives 0.
				callBack.onDifficultySelect(scholarBtn.isChecked() ? 1 : 0);
			}
			dismiss();
		}

		@Override
		public void onLeftButtonClick(Object o) {
			dismiss();
		}

		@Override
		public void onDialogDismiss(Object o) {
			if (callBack != null && !onRightClicked) {
				callBack.onCancel();
			}
		}
	};

	public DifficultyChoiceDialog(Context context) {
		super(context, null, new String[] { context.getString(R.string.choice_difficulty),
				context.getString(R.string.cancel_button_str),
				context.getString(R.string.sure_button_str) }, 0);
		init();
	}

	private void init() {
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		int padding = UplusUtils.dip2px(context, 20);
		// The side padding is 20 dp and the top and bottom padding half that, 10 dp.
		radioGroup.setPadding(padding, padding / 2, padding, padding / 2);
		RadioButton elementaryBtn = new RadioButton(context);
		elementaryBtn.setText(R.string.elementary_problem);
		radioGroup.addView(elementaryBtn);
		scholarBtn = new RadioButton(context);
		scholarBtn.setText(R.string.scholar_problem);
		radioGroup.addView(scholarBtn);
		// Basic is preselected, so confirming without touching the choice reports 0.
		elementaryBtn.setChecked(true);

		// Replaces the empty content passed to the constructor.
		setContentView(radioGroup);
		setRightBtnTextColor(context.getResources().getColor(R.color.app_green));
		setOnDialogButtonClickListener(dialogListener);
	}

	public void setDifficultySelectCallBack(DifficultySelectCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void showDialog() {
		// Cleared on each showing so an earlier confirm does not suppress onCancel for the next
		// close.
		onRightClicked = false;
		super.showDialog();
	}

	public static interface DifficultySelectCallBack {
		void onDifficultySelect(int type);

		void onCancel();
	}
}

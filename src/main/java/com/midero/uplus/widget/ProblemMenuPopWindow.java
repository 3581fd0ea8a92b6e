/*
 * Builds and shows one shared drop-down menu for problem screens, with a different set of items
 * per mode. getInstance inflates the layout and binds the buttons once, keeping the window, its
 * view and the current activity in static fields until release clears them. A caller picks a mode
 * with one of the show methods, which set which items and their divider views are visible and
 * record the mode in showType; setFavor and setCallBack hold state for later. showAsDropDown then
 * rebuilds the view if the theme changed, pushes the favor state in and positions the window. A
 * click on an item is passed to the callback and closes the menu.
 */
package com.midero.uplus.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.uplus.R;
import com.midero.uplus.business.BgThemeManager;
import com.midero.uplus.business.EnglishWordManager;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;

public class ProblemMenuPopWindow extends PopupWindow implements
		View.OnClickListener {
	/**
	 * Each constant maps to one show method in updateMenuItemsByType, which replays the recorded
	 * mode after the view is rebuilt for a new theme.
	 */
	public static enum Type {
		NORMAL, NORMAL_ANALYSIS, ENGLISH_WORD, ENGLISH_WORD_ANALYSIS, CLOZE_OR_READ, CLOZE_OR_READ_ANALYSIS, KNOWLEDGE_CARD, ERROR_PROBLEM_SET
	}

	/**
	 * Used for resources, inflation and toasts; every getInstance call overwrites it, while the
	 * window built earlier is kept.
	 */
	private static Activity mActivity;
	private Type showType = Type.NORMAL;
	private static ProblemMenuPopWindow popWindow;
	/**
	 * Content of the shared window; updateView sets it to null and inflates it again when the
	 * theme changes.
	 */
	private static View popView = null;
	private TextView shareView;
	private TextView redoBtn;
	private TextView englishWordChangeTypeBtn;
	private CheckBox favorBtn;
	private TextView doNextBtn;
	private TextView commitErrorBtn;
	private TextView bgTypeBtn;
	private TextView deleteBtn;
	/**
	 * Only stored here; it reaches the checkbox at the next showAsDropDown and is never read back
	 * from it.
	 */
	private boolean isFavor;
	/**
	 * Starts null, so on the first showAsDropDown a non-null theme type never equals it and the
	 * view is always rebuilt once.
	 */
	private String currentBgType;
	private OnMenuItemClickCallBack callBack;

	private ProblemMenuPopWindow(Context context) {
		super(context);
	}

	/**
	 * The super call uses popView, so initPopView must already have inflated it, as getInstance
	 * does.
	 */
	private ProblemMenuPopWindow(int width, int height) {
		super(popView, width, height);
		popView.setFocusableInTouchMode(true);
		initView();
	}

	/**
	 * Only the first call, or the first after release, builds the window; later calls just swap
	 * mActivity, so the view keeps the context it was inflated with.
	 */
	public static ProblemMenuPopWindow getInstance(Activity context) {
		mActivity = context;
		if (popWindow == null) {
			initPopView();
			popWindow = new ProblemMenuPopWindow(mActivity.getResources()
					.getDimensionPixelSize(R.dimen.setting_pop_window_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// The non-null background is what PopupWindow uses to handle outside touches and back
			// presses on older platform versions.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		return popWindow;
	}

	/**
	 * 界面销毁时放开菜单，菜单不再留着这个界面
	 */
	public static void release(Activity context) {
		// If another activity has called getInstance since, its references are kept and this call
		// does nothing.
		if (mActivity == context) {
			mActivity = null;
			popWindow = null;
			popView = null;
		}
	}

	public void setCallBack(OnMenuItemClickCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Inflates only when popView is null, which is why updateView clears it first to force a fresh
	 * inflation under the new theme.
	 */
	private static void initPopView() {
		if (popView == null) {
			popView = LayoutInflater.from(mActivity).inflate(
					R.layout.problem_menu_layout, null);
		}
	}

	/**
	 * Must run after every inflation, because the fields otherwise point at views from the
	 * discarded layout. The favor checkbox gets both listeners: the click goes to onClick, the
	 * check change updates its label.
	 */
	private void initView() {
		bgTypeBtn = (TextView) popView.findViewById(R.id.bg_type);
		doNextBtn = (TextView) popView.findViewById(R.id.do_next);
		commitErrorBtn = (TextView) popView.findViewById(R.id.commit_error);
		deleteBtn = (TextView) popView.findViewById(R.id.delete_btn);
		shareView = (TextView) popView.findViewById(R.id.share_btn);
		redoBtn = (TextView) popView.findViewById(R.id.redo_btn);
		englishWordChangeTypeBtn = (TextView) popView
				.findViewById(R.id.english_word_change_type_btn);

		favorBtn = (CheckBox) popView.findViewById(R.id.favor_btn);

		deleteBtn.setOnClickListener(this);
		bgTypeBtn.setOnClickListener(this);
		doNextBtn.setOnClickListener(this);
		commitErrorBtn.setOnClickListener(this);
		shareView.setOnClickListener(this);
		redoBtn.setOnClickListener(this);
		englishWordChangeTypeBtn.setOnClickListener(this);
		favorBtn.setOnClickListener(this);
		favorBtn.setOnCheckedChangeListener(favorChangeListener);
	}

	/**
	 * Restores the labels that other modes change, such as the cloze do-next text or the favor
	 * word text.
	 */
	private void initDefaultTextInfo() {
		favorBtn.setText(ResourceUtil
				.getString(favorBtn.isChecked() ? R.string.favor_problem_cancel
						: R.string.favor_problem));
		doNextBtn.setText(R.string.do_next_group_questions);
	}

	private void updateWordTypeBtn() {
		// A word type of 1 shows the English-to-Chinese label; any other value shows
		// Chinese-to-English.
		if (EnglishWordManager.getInstance().getCurrentWordType() == 1) {
			englishWordChangeTypeBtn
					.setText(R.string.english_word_topic_type_en2cn);
		} else {
			englishWordChangeTypeBtn
					.setText(R.string.english_word_topic_type_cn2en);
		}
	}

	/**
	 * Each item is shown or hidden together with its border view so no divider is left alone. Here
	 * only word type change and favor are turned on; bg type and commit error are never toggled by
	 * any show method.
	 */
	public void showEnglishWordMenu() {
		showType = Type.ENGLISH_WORD;
		initDefaultTextInfo();
		favorBtn.setText(ResourceUtil
				.getString(favorBtn.isChecked() ? R.string.favor_problem_cancel
						: R.string.favor_english_word));
		shareView.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_share).setVisibility(View.GONE);

		redoBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_redo).setVisibility(View.GONE);

		doNextBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(View.GONE);

		englishWordChangeTypeBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_word_change).setVisibility(
				View.VISIBLE);

		favorBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.favor_border).setVisibility(View.VISIBLE);

		deleteBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_delete).setVisibility(View.GONE);
	}

	public void showEnglishWordAnalysisMenu() {
		initDefaultTextInfo();
		favorBtn.setText(ResourceUtil
				.getString(favorBtn.isChecked() ? R.string.favor_problem_cancel
						: R.string.favor_english_word));
		showType = Type.ENGLISH_WORD_ANALYSIS;
		shareView.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_share).setVisibility(View.GONE);

		redoBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_redo).setVisibility(View.VISIBLE);

		doNextBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(
				View.VISIBLE);

		englishWordChangeTypeBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_word_change).setVisibility(
				View.GONE);

		favorBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.favor_border).setVisibility(View.VISIBLE);

		deleteBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_delete).setVisibility(View.GONE);
	}

	/**
	 * Share and favor are visible; redo, do-next, word change and delete are hidden.
	 */
	public void showNormalMenu() {
		initDefaultTextInfo();
		showType = Type.NORMAL;
		shareView.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_share).setVisibility(
				View.VISIBLE);

		redoBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_redo).setVisibility(View.GONE);

		doNextBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(View.GONE);

		englishWordChangeTypeBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_word_change).setVisibility(
				View.GONE);

		favorBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.favor_border).setVisibility(View.VISIBLE);

		deleteBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_delete).setVisibility(View.GONE);
	}

	/**
	 * Same as the normal menu plus redo and do-next.
	 */
	public void showNormalAnalysis() {
		initDefaultTextInfo();
		showType = Type.NORMAL_ANALYSIS;
		shareView.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_share).setVisibility(
				View.VISIBLE);

		redoBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_redo).setVisibility(View.VISIBLE);

		doNextBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(
				View.VISIBLE);

		englishWordChangeTypeBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_word_change).setVisibility(
				View.GONE);

		favorBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.favor_border).setVisibility(View.VISIBLE);

		deleteBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_delete).setVisibility(View.GONE);
	}

	/**
	 * showNormalMenu runs first because it hides do-next and resets its text and mode; the lines
	 * after it then override those three.
	 */
	public void showClozeOrReadMenu() {
		showNormalMenu();
		showType = Type.CLOZE_OR_READ;
		doNextBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(
				View.VISIBLE);
		doNextBtn.setText(R.string.change_cloze_or_read);
	}

	/**
	 * Starts from the normal analysis layout, where do-next is already visible, and changes only
	 * its label and the mode.
	 */
	public void showClozeOrReadAnalysis() {
		showNormalAnalysis();
		showType = Type.CLOZE_OR_READ_ANALYSIS;
		doNextBtn.setText(R.string.do_next_cloze_or_read);
	}

	/**
	 * Hides every toggled item, favor included, leaving only the items no show method touches.
	 */
	public void showKnowledgeCardMenu() {
		initDefaultTextInfo();
		showType = Type.KNOWLEDGE_CARD;
		favorBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.favor_border).setVisibility(View.GONE);

		shareView.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_share).setVisibility(View.GONE);

		redoBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_redo).setVisibility(View.GONE);

		doNextBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_do_next).setVisibility(View.GONE);

		englishWordChangeTypeBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_word_change).setVisibility(
				View.GONE);

		deleteBtn.setVisibility(View.GONE);
		popView.findViewById(R.id.border_view_delete).setVisibility(View.GONE);
	}

	/**
	 * The normal layout with the delete item added.
	 */
	public void showErrorProblemSetMenu() {
		showNormalMenu();
		showType = Type.ERROR_PROBLEM_SET;
		deleteBtn.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.border_view_delete).setVisibility(
				View.VISIBLE);
	}

	@Override
	public void showAsDropDown(View anchor) {

		// Lines up the popup's right edge with the anchor's: an anchor 100 px wide and a 300 px
		// popup give xOff = -200.
		int xOff = anchor.getWidth()
				- mActivity.getResources().getDimensionPixelSize(
						R.dimen.setting_pop_window_width);

		// Negative, so the popup is lifted by the arrow offset to overlap the anchor.
		int yOff = -mActivity.getResources().getDimensionPixelSize(
				R.dimen.popup_menu_arrow_up_off);
		// Runs before showing so a rebuilt view is already set as content when the window appears.
		updateView();
		super.showAsDropDown(anchor, xOff, yOff);
	}

	private void updateView() {
		// On a theme change the whole view is inflated again, its listeners bound again, and the
		// recorded mode replayed to restore visibility.
		if (!BgThemeManager.getInstance().getType().equals(currentBgType)) {
			// 主题变更了
			currentBgType = BgThemeManager.getInstance().getType();
			popView = null;
			initPopView();
			initView();
			setContentView(popView);
			updateBgTypeView();
			updateMenuItemsByType(showType);
		}
		// setChecked fires favorChangeListener only when the state actually changes, and that
		// rewrites the favor label.
		favorBtn.setChecked(isFavor);
		updateWordTypeBtn();
	}

	/**
	 * No default branch; each of the eight constants has its own case.
	 */
	public void updateMenuItemsByType(Type showType) {
		switch (showType) {
		case NORMAL:
			showNormalMenu();
			break;
		case NORMAL_ANALYSIS:
			showNormalAnalysis();
			break;
		case ENGLISH_WORD:
			showEnglishWordMenu();
			break;
		case ENGLISH_WORD_ANALYSIS:
			showEnglishWordAnalysisMenu();
			break;
		case ERROR_PROBLEM_SET:
			showErrorProblemSetMenu();
			break;
		case KNOWLEDGE_CARD:
			showKnowledgeCardMenu();
			break;
		case CLOZE_OR_READ:
			showClozeOrReadMenu();
			break;
		case CLOZE_OR_READ_ANALYSIS:
			showClozeOrReadAnalysis();
			break;
		}
	}

	private void updateBgTypeView() {
		// "day_mode" offers the switch to night; any other value, null included, offers the switch
		// back to day.
		if ("day_mode".equals(currentBgType)) {
			bgTypeBtn.setText(R.string.bg_night_type);
			Drawable drawable = mActivity.getResources().getDrawable(
					R.drawable.icon_night_selector);
			bgTypeBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
		} else {
			bgTypeBtn.setText(R.string.bg_normal_type);
			Drawable drawable = mActivity.getResources().getDrawable(
					R.drawable.icon_day_selector);
			bgTypeBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
		}
	}

	/**
	 * Keeps the favor label in step with the check state whenever it changes, from a click or from
	 * setChecked.
	 */
	private CompoundButton.OnCheckedChangeListener favorChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String favorTip = null;
			if (isChecked) {
				favorTip = ResourceUtil
						.getString(R.string.favor_problem_cancel);
			} else {
				favorTip = ResourceUtil.getString(R.string.favor_problem);
			}
			buttonView.setText(favorTip);
		}
	};

	public void setFavor(boolean isFavor) {
		this.isFavor = isFavor;
	}

	/**
	 * The screen's handlers, one per menu item; onClick chooses which to call by matching the
	 * clicked view.
	 */
	public static interface OnMenuItemClickCallBack {
		public void onShareClick();

		public void onRedoClcik();

		public void onEnglishWordChangeTypeClick();

		public void onDoNextClick();

		public void onCommitErrorClick();

		public void onBgTypeChangedClick();

		public void onFavorClick();

		public void onDeleteClick();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// With no callback set, clicks do nothing and the menu stays open; with one set, any item
		// click also dismisses it.
		if (callBack != null) {
			if (v == shareView) {
				callBack.onShareClick();
			} else if (v == redoBtn) {
				callBack.onRedoClcik();
			} else if (v == englishWordChangeTypeBtn) {
				callBack.onEnglishWordChangeTypeClick();
			} else if (v == doNextBtn) {
				callBack.onDoNextClick();
			} else if (v == commitErrorBtn) {
				callBack.onCommitErrorClick();
			} else if (v == bgTypeBtn) {
				callBack.onBgTypeChangedClick();
			} else if (v == favorBtn) {
				// The checkbox has already toggled by the time the click arrives, so the toast
				// reports the new state.
				showFavorToast();
				callBack.onFavorClick();
			} else if (v == deleteBtn) {
				callBack.onDeleteClick();
			}
			dismiss();
		}
	}

	private void showFavorToast() {
		// Checked means the item was just added to favorites; unchecked means it was just removed.
		boolean isChecked = favorBtn.isChecked();
		if (isChecked) {// 增加收藏成功
			UplusUtils.showToast(
					mActivity,
					ResourceUtil
							.getString(R.string.knowledge_share_favor_sucess),
					Gravity.CENTER);
		} else {
			UplusUtils
					.showToast(
							mActivity,
							ResourceUtil
									.getString(R.string.knowledge_share_cancel_favor_sucess),
							Gravity.CENTER);
		}
	}
}

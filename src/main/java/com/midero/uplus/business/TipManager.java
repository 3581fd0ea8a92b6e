/*
 * Shows one-time help popups over given screen views. Each public show method reads a PreferStore
 * flag and clears it. It then builds the popup through its private partner and reports whether one
 * was shown, so a tip appears only while its flag is set. The builders inflate a layout, read the
 * anchor views' visible screen rectangles and turn them into margins against the configured screen
 * size. The knowledge-share builders also pass those rectangles to a PiercedView, and every popup
 * is focusable and closes when its content is tapped.
 */
package com.midero.uplus.business;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.IManager;
import com.midero.uplus.R;
import com.midero.uplus.activity.AppContext;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.utils.LogUtil;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusConfig;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.PiercedView;

public class TipManager implements IManager {

	/**
	 * Built lazily by getInstance; its only other state is the application context.
	 */
	private static TipManager instance;
	public static final String TAG = TipManager.class.getSimpleName();
	private Context mContext;

	private TipManager() {
		this.mContext = AppContext.context;
	}

	public static synchronized TipManager getInstance() {
		if (instance == null) {
			instance = new TipManager();
		}
		return instance;
	}

	/**
	 * Only clears the static reference; the next getInstance creates a new instance.
	 */
	@Override
	public synchronized void destroy() {
		instance = null;
	}

	/**
	 * The flag is cleared before the popup is built, so even a failed build does not offer the tip
	 * again.
	 */
	public boolean showFavorTip(View referView) {
		boolean isShow = false;
		PreferStore preferStore = new PreferStore(mContext);
		if (preferStore.isShowFavorTip()) {
			preferStore.saveShowFavorTip(false);
			showPopup(referView);
			isShow = true;
		}
		return isShow;
	}

	/**
	 * Anchors a full-width drop-down under referView and shifts the arrow so its centre lines up
	 * with the anchor's visible centre. Example: SCREEN_WIDTH 1080, centerX 900 and arrow width 40
	 * give rightMargin 1080 - 900 - 20 = 160.
	 */
	private PopupWindow showPopup(View referView) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 载入favor_problem_tip_popup布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.favor_problem_tip_popup, null);

		TextView tipView = (TextView) view.findViewById(R.id.tip_text);
		tipView.setText(getImageText());
		ImageView tipsArrow = (ImageView) view.findViewById(R.id.tip_arrow);
		Drawable arrow = tipsArrow.getDrawable();
		Rect rect = new Rect();
		// 获得referView在屏幕上的可见区域
		referView.getGlobalVisibleRect(rect);
		int arrowWidth = arrow.getIntrinsicWidth();
		// 让箭头对准referView的中心
		int rightMargin = UplusConfig.SCREEN_WIDTH - rect.centerX()
				- arrowWidth / 2;
		((ViewGroup.MarginLayoutParams) tipsArrow.getLayoutParams()).rightMargin = rightMargin;
		// Half the arrow height as a negative offset, e.g. -15 for a 30 px arrow, lifts the popup
		// so the arrow overlaps the anchor's bottom edge.
		int yOff = -arrow.getIntrinsicHeight() / 2;
		PopupWindow popup = new PopupWindow(view, width, height, true);
		popup.setFocusable(true);
		// On platform versions that need it, a non-null background is what lets the popup close on
		// back key or outside touch.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAsDropDown(referView, 0, yOff);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	/**
	 * Builds the tip text with the favourite icon embedded through UplusUtils.getImageText.
	 */
	private SpannableStringBuilder getImageText() {
		String topicDescriptionDown = ResourceUtil.getString(R.string.favor_problem_tip);

		Drawable favorDrawable = ResourceUtil
				.getDrawable(R.drawable.icon_favor_white);
		SpannableStringBuilder stateSb = UplusUtils.getImageText(
				topicDescriptionDown, favorDrawable);
		return stateSb;
	}

	/**
	 * 显示长答案题目的提示
	 * @param referView
	 * @return
	 */
	private PopupWindow showLongAnswerProblemTipView(View referView) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = (int) Math.abs(UplusConfig.SCREEN_HEIGH
				- mContext.getResources().getDimension(
						R.dimen.problem_score_layout_height));
		// 载入long_answer_problem_tip_popup布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.long_answer_problem_tip_popup, null);
		Rect rect = new Rect();
		// 获得referView在屏幕上的可见区域
		referView.getGlobalVisibleRect(rect);
		PopupWindow popup = new PopupWindow(view, width, height, true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(referView.getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	
	/**
	 * 显示长答案题目的提示
	 * @param referView
	 * @return
	 */
	public boolean showLongAnswerProblemTip(View referView) {
		boolean isShow = false;
		PreferStore preferStore = new PreferStore(mContext);
		if (preferStore.isShowLongAnserProblemTip()) {
			preferStore.saveShowLongAnserProblemTip(false);
			showLongAnswerProblemTipView(referView);
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 显示知识共享题目列表的提示
	 * @param title
	 * @param subjectGroup
	 * @return
	 */
	private PopupWindow showKnoledgeShareTopicListTipView(View title,View subjectGroup) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// 载入knowlege_share_topic_list_tip_popup布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.knowlege_share_topic_list_tip_popup, null);
		View imgView = view.findViewById(R.id.tip_img);
		ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) imgView.getLayoutParams();
		Rect rect = new Rect();
		// 获得title在屏幕上的可见区域
		title.getGlobalVisibleRect(rect);
		PiercedView piercedView = (PiercedView) view.findViewById(R.id.pierced_view);
		piercedView.addRect(rect);
		subjectGroup.getGlobalVisibleRect(rect);
		piercedView.addRect(rect);
		layoutParams.topMargin = rect.bottom;
		PopupWindow popup = new PopupWindow(view, width, height, true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(title.getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}

	/**
	 * 显示知识共享题目列表的提示
	 * @param title
	 * @param subjectGroup
	 * @return
	 */
	public boolean showKnoledgeShareTopicListTip(View title,View subjectGroup) {
		boolean isShow = false;
		PreferStore preferStore = new PreferStore(mContext);
		if (preferStore.isShowKnoledgeShareTopicListTip()) {
			preferStore.saveShowKnoledgeShareTopicListTip(false);
			showKnoledgeShareTopicListTipView(title,subjectGroup);
			isShow = true;
		}
		LogUtil.d(TAG, "showKnoledgeShareTopicListTip");
		return isShow;
	}

	/**
	 * 显示知识共享新增题目按钮的提示
	 * @param addBtn
	 * @return
	 */
	private PopupWindow showKnoledgeShareTopicListAddBtnTipView(View addBtn) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// 载入knowlege_share_topic_list_add_btn_tip_popup布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.knowlege_share_topic_list_add_btn_tip_popup, null);
		View imgView = view.findViewById(R.id.tip_img);
		View addTip = view.findViewById(R.id.add);
		ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) imgView.getLayoutParams();
		ViewGroup.MarginLayoutParams addLayoutParams = (ViewGroup.MarginLayoutParams) addTip.getLayoutParams();
		Rect rect = new Rect();
		// 获得addBtn在屏幕上的可见区域
		addBtn.getGlobalVisibleRect(rect);
		PiercedView piercedView = (PiercedView) view.findViewById(R.id.pierced_view);
		// Margins count up from the screen bottom. Example: screen 1920, button top 1700 and
		// bottom 1820, 8 dp = 24 px gives the image 196, ending it 8 dp below the button's top,
		// and the add view 100, level with the button's bottom.
		layoutParams.bottomMargin = UplusConfig.SCREEN_HEIGH - rect.top - UplusUtils.dip2px(mContext, 8.0F);
		addLayoutParams.bottomMargin = UplusConfig.SCREEN_HEIGH - rect.bottom ;
		PopupWindow popup = new PopupWindow(view, width, height, true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(addBtn.getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	
	/**
	 * Same once-only flag pattern, for the add-button tip.
	 */
	public boolean showKnoledgeShareTopicListAddBtnTip(View addBtn) {
		boolean isShow = false;
		PreferStore preferStore = new PreferStore(mContext);
		if (preferStore.isShowKnoledgeShareTopicListAddBtnTip()) {
			preferStore.saveShowKnoledgeShareTopicListAddBtnTip(false);
			showKnoledgeShareTopicListAddBtnTipView(addBtn);
			isShow = true;
		}
		LogUtil.d(TAG, "showKnoledgeShareTopicListAddTip");
		return isShow;
	}
	/**
	 * 显示知识共享新增题目时类型选择的提示
	 * @param contentTypeGroup
	 * @param subjectRadioGroup
	 * @return
	 */
	private PopupWindow showKnoledgeShareAddTypeTipView(View contentTypeGroup,View subjectRadioGroup) {
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		// 载入knowlege_share_topic_add_type_tip_popup布局文件
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.knowlege_share_topic_add_type_tip_popup, null);
		PiercedView piercedView = (PiercedView) view.findViewById(R.id.pierced_view);
		View imgView = view.findViewById(R.id.tip_img);
		Rect rect = new Rect();
		contentTypeGroup.getGlobalVisibleRect(rect);
		ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) imgView.getLayoutParams();
		// With screen height 1920 and a group top of 600, the margin is 1320, so the image ends at
		// the content type group's top edge; it is read before rect is refilled with the radio
		// group's bounds.
		layoutParams.bottomMargin = UplusConfig.SCREEN_HEIGH - rect.top;
		piercedView.addRect(rect);
		subjectRadioGroup.getGlobalVisibleRect(rect);
		piercedView.addRect(rect);
		PopupWindow popup = new PopupWindow(view, width, height, true);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(contentTypeGroup.getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		return popup;
	}
	
	/**
	 * Same once-only flag pattern, for the type-selection tip.
	 */
	public boolean showKnoledgeShareAddTypeTip(View contentTypeGroup,View subjectRadioGroup) {
		boolean isShow = false;
		PreferStore preferStore = new PreferStore(mContext);
		if (preferStore.isShowKnoledgeShareAddTypeTip()) {
			preferStore.saveShowKnoledgeShareAddTypeTip(false);
			showKnoledgeShareAddTypeTipView(contentTypeGroup,subjectRadioGroup);
			isShow = true;
		}
		LogUtil.d(TAG, "showKnoledgeShareAddTypeTip");
		return isShow;
	}
}

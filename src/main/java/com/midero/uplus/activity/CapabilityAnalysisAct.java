/*
 * Shows a two-page ranking screen: a ViewPager holds an exam-rank fragment at index 0 and a
 * classmate-rank fragment at index 1, with tab texts and indicator views kept in step by
 * updateImage. onCreate runs initData before initView so the restored page index is known when the
 * pager is first positioned. Each page change logs an analytics event, refreshes the newly shown
 * fragment, cancels the other's refresh and saves the index in PreferStore. The share button
 * captures the root view as a bitmap and passes it to a ShareHandler whose request type depends on
 * the current page.
 */
package com.midero.uplus.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.midero.share.ShareHandler;
import com.midero.uplus.R;
import com.midero.uplus.business.SettingManager;
import com.midero.uplus.dao.PreferStore;
import com.midero.uplus.datecollection.DataCollectionEventIdRelation;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.service.NewInfoManager;
import com.midero.uplus.utils.ResourceUtil;
import com.midero.uplus.utils.UplusUtils;
import com.midero.uplus.widget.ClassmateRankFragment;
import com.midero.uplus.widget.ExamRankFragment;
import com.midero.uplus.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CapabilityAnalysisAct
 * @Description: 能力分析  
 */
@SuppressLint("UseSparseArrays")
public class CapabilityAnalysisAct extends BaseActivity {

	public static final int RESULT_TO_TEST_NOW = 0x110;
	public static final int RESULT_TO_SYNC_NOW = 0x111; // 直接跳转到同步界面

	private View headBack;
	private View shareBtn;
	private View rootView;
	private ShareHandler shareHandler;
	
	// 用于显示新消息的提醒信息
	NewInfoManager popWindow;

	/**
	 * Page index to tab indicator; updateImage shows the entry for the selected index and makes
	 * the rest invisible.
	 */
	private Map<Integer, View> mapViews = new HashMap<Integer, View>();
	private TextView mExamRankTabText;
	private TextView mClassmateRankTabText;
	private View mExamRankTextFlag;
	private View mClassmateRankTextFlag;

	private ViewPager mViewPager = null;

	/**
	 * Restored in initData, updated in onPageSelected and read by setShareBundle to pick the share
	 * title.
	 */
	private int currentPagerPosition = 0;

	private ExamRankFragment mExamFragment;
	private ClassmateRankFragment mClassmateFragment;

	// 保存一些“上次使用”（last)的信息，进到activity后定位到上次所在的页面
	private PreferStore preferStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capability_analysis);
		initData();
		initView();
		// updateImage is called directly too, so the tabs match the restored page without relying
		// on the page-change listener firing.
		mViewPager.setCurrentItem(currentPagerPosition, true);
		updateImage(currentPagerPosition);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();    	
    }

	/**
	 * @Title: initView
	 * @Description: 初始化界面
	 * @return void
	 */
	private void initView() {

		// top part in capability analysis
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		List<Fragment> list = new ArrayList<Fragment>();
		mExamFragment = new ExamRankFragment();
		list.add(mExamFragment);
		mClassmateFragment = new ClassmateRankFragment();
		list.add(mClassmateFragment);
		mViewPager.setAdapter(new CapabilityAnalysisPageAdapter(
				getSupportFragmentManager(), list));
		mViewPager.setOnPageChangeListener(changeListener);
		mExamRankTabText = (TextView) findViewById(R.id.exam_text);
		mClassmateRankTabText = ((TextView) findViewById(R.id.classmate_text));
		mExamRankTabText
				.setOnClickListener(new TextViewOnClickListener(0));
		mClassmateRankTabText
				.setOnClickListener(new TextViewOnClickListener(1));
		mExamRankTextFlag = findViewById(R.id.exam_flag);
		mapViews.put(0, mExamRankTextFlag);
		mClassmateRankTextFlag = findViewById(R.id.classmate_flag);
		mapViews.put(1, mClassmateRankTextFlag);
		shareBtn = findViewById(R.id.share_btn);
		rootView = findViewById(R.id.root_view);
		shareBtn.setOnClickListener(this);
		// back btn
		headBack = findViewById(R.id.head_back);
		headBack.setOnClickListener(this);
	}

	/**
	 * @Title: initTitleView
	 * @Description: 排行和分析 标题使用 排行分析-学科
	 * @return void 返回类型
	 */
	private void initTitleView() {
		TextView titleView = (TextView) findViewById(R.id.title_text);
		int subjectId = SettingManager.getInstance().getSubjectId();
		// Appends to the title's current text, so each call adds another "-subject" suffix.
		String title = titleView.getText().toString() + "-"
				+ ResourceUtil.getSubjectName(subjectId);
		titleView.setText(title);// 排行分析-学科

	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * @return void
	 */
	private void initData() {
		preferStore = new PreferStore(this);
		String lastInfo = preferStore.getLastCapaActInfo();
		// Parsed as an int; onPageSelected writes "0" or "1", and a non-numeric value would throw
		// NumberFormatException here.
		if (lastInfo != null) {
			currentPagerPosition = Integer.parseInt(lastInfo);
		}
	}

	/**
	 * @ClassName: TextViewOnClickListener
	 * @Description: textview点击事件
	 */
	private class TextViewOnClickListener implements View.OnClickListener {
		/**
		 * Page this tab switches to; the pager's listener then updates the tabs and fragments.
		 */
		private int index = 0;

		public TextViewOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(index);
			}
		}

	}

	/** 滚动界面 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Only two pages exist, so other positions skip the switch but are still saved below.
			switch (pos) {
			case 0:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_ANALYSIS_EXAM_RANK, "page_analysis_exam_rank", "");
				updateImage(0);
				if (mExamFragment != null) {
					mExamFragment.refreshAllView();
				}
				// The page being left has its refresh cancelled after the newly shown one is
				// refreshed.
				cancelClassmateRankRefresh();
				break;
			case 1:
				DataCollectionHelper.onEvent(DataCollectionEventIdRelation.PAGE_ANALYSIS_SOCIAL_RANK, "page_analysis_social_rank", "");
				updateImage(1);
				if (mClassmateFragment != null) {
					mClassmateFragment.refreshAllView();
				}
				cancelExamFragmentRefresh();
				break;
			}
			currentPagerPosition = pos;
			// Saved as a string on every selection so the next visit opens on this page.
			preferStore.saveLastCapaActInfo(currentPagerPosition + "");
		}
	};

	/**
	 * @Title: cancelExamFragmentRefresh
	 * @Description: 取消考试排行页的刷新
	 */
	private void cancelExamFragmentRefresh() {
		if (mExamFragment != null) {
			mExamFragment.cancelRefresh();
		}
	}

	/**
	 * @Title: cancelClassmateRankRefresh
	 * @Description: 取消同学排行页的刷新
	 * @return void
	 */
	private void cancelClassmateRankRefresh() {
		if (mClassmateFragment != null) {
			mClassmateFragment.cancelRefresh();
		}
	}

	/**
	 * @param checkPos
	 * @Description: 更新图标
	 * @return void
	 */
	private void updateImage(int checkPos) {
		for (Integer pos : mapViews.keySet()) {
			if (pos == checkPos) {
				mapViews.get(pos).setVisibility(View.VISIBLE);
			} else {
				mapViews.get(pos).setVisibility(View.INVISIBLE);
			}
		}
		// Indices other than 0 and 1 update only the indicators, not the tab colors.
		if (checkPos == 0) {
			setTextColor(getResColor(R.color.black_color), getResColor(R.color.gray_color));
		} else if (checkPos == 1) {
			setTextColor(getResColor(R.color.gray_color), getResColor(R.color.black_color));
		}
	}
	
	/**
	 * The first argument always colors the exam tab and the second the classmate tab; updateImage
	 * swaps the arguments to mark the selected one.
	 */
	private void setTextColor(int selectColor, int unSelectColor) {
		mExamRankTabText
				.setTextColor(selectColor);
		mClassmateRankTabText
				.setTextColor(unSelectColor);
	}

	private int getResColor(int colorID) {
		return getResources().getColor(colorID);
	}

	private class CapabilityAnalysisPageAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public CapabilityAnalysisPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public CapabilityAnalysisPageAdapter(FragmentManager fm,
				List<Fragment> list) {
			this(fm);
			fragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			// A null or empty list reports a count of zero, so the pager does not request items
			// and the null result is not reached.
			return fragments != null && fragments.size() > 0 ? fragments
					.get(position) : null;
		}

		@Override
		public int getCount() {
			return fragments != null && fragments.size() > 0 ? fragments.size()
					: 0;
		}
	}

	@Override
	public void onClick(View v) {
		// The share button is matched by id and the back view by reference; super.onClick runs
		// afterwards for every click, including these two.
		if (v.getId() == R.id.share_btn) {
			showShareDialog();
		} else if (v == headBack) {
			onBackPressed();
		}
		super.onClick(v);
	}

	private void showShareDialog() {
		// The handler is built once, so its request type reflects the page current at the first
		// share; later page changes reuse it.
		if (shareHandler == null) {
			shareHandler = new ShareHandler(getShareRequestType());
		}
		shareHandler.doShare(this, ShareDialog.PIC_TYPE, setShareBundle());
	}

	private String getShareRequestType() {
		String requestType = "com.midero.share.junior.analysis";
		if (mViewPager != null
				&& mViewPager.getCurrentItem() == 0) {
			// Page 0 gives a type ending in ".exam_rank.error_problem", any other page one ending
			// in ".classmate_rank.error_problem".
			requestType += ".exam_rank";
		} else {
			requestType += ".classmate_rank";
		}		
		return requestType + ".error_problem";
	}

	private Bundle setShareBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("content", getString(R.string.share_exam_info));
		// Content is the same for both pages; only the title differs, chosen from
		// currentPagerPosition rather than the pager's current item.
		if (currentPagerPosition == 1) {
			bundle.putString("tittle", getString(R.string.share_class_rank_tittle));
		} else {
			bundle.putString("tittle", getString(R.string.share_exam_info));
		}
		// Captured at share time, so the image holds whatever the root view currently shows.
		Bitmap bitmap = UplusUtils.viewToBitmap(rootView);
		bundle.putParcelable("imageObj", bitmap);
		bundle.putString("targetUrl", "http://www.share-site.example/");
		// Both target-address keys receive the same value.
		bundle.putString("wxTargetUrl", "http://www.share-site.example/");
		return bundle;
	}

}

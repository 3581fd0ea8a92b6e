/*
 * Shows an intro carousel of four welcome images in a ViewPager, each page holding its own row of
 * dot indicators with that page's dot highlighted. All pages are built once into pageViewList,
 * which the adapter serves by position. Only the last page shows the start button, which opens
 * LoginActivity and finishes this activity. Each page selection reports an event numbered from 1
 * through DataCollectionHelper.
 */
package com.midero.uplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midero.uplus.R;
import com.midero.uplus.datecollection.DataCollectionHelper;
import com.midero.uplus.utils.UplusUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件的简介页面
 */
public class FirstTipActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	/**
	 * Page count and order come from this array; the dot count and the last-page check also use
	 * its length.
	 */
	private int[] imageIds = new int[] { R.drawable.welcom0,
			R.drawable.welcom1, R.drawable.welcom2, R.drawable.welcom3 };

	private List<View> pageViewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_tip);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter is attached while the list is still empty; the notifyDataSetChanged call
		// after filling it tells the pager the pages now exist.
		viewPager.setAdapter(tipsAdapter);
		viewPager.setOnPageChangeListener(this);

		for (int i = 0; i < imageIds.length; i++) {
			pageViewList.add(getBasePageView(i));
		}
		tipsAdapter.notifyDataSetChanged();
	}

	private View getBasePageView(int pagePos) {
		View pageView = LayoutInflater.from(this).inflate(
				R.layout.tip_page_layout, null);
		ImageView imageView = (ImageView) pageView
				.findViewById(R.id.welcome_image);
		imageView.setImageResource(this.imageIds[pagePos]);
		ViewGroup tipsLayout = (ViewGroup) pageView
				.findViewById(R.id.tips_layout);
		View startBtn = pageView.findViewById(R.id.start_btn);

		// Each page carries a full set of dots, one per image, with only dot pagePos selected;
		// pagePos 1 of 4 gives off, on, off, off.
		for (int i = 0; i < imageIds.length; i++) {
			tipsLayout.addView(getBaseTipView(pagePos == i));
		}

		if (pagePos == imageIds.length - 1) {
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(FirstTipActivity.this, LoginActivity.class));
					FirstTipActivity.this.finish();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the layout stays the same on
			// every page.
			startBtn.setVisibility(View.INVISIBLE);
		}

		return pageView;
	}

	private ImageView getBaseTipView(boolean isSelected) {
		ImageView view = new ImageView(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setImageResource(isSelected ? R.drawable.circle_first_tip_select
				: R.drawable.circle_first_tip_no_select);
		// The 20 is passed through px2dip, so the padding varies with screen density.
		int padding = UplusUtils.px2dip(this, 20.0F);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	// 设置ViewPager的适配器
	private PagerAdapter tipsAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return pageViewList == null ? 0 : pageViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pageViewList and is added back by
			// instantiateItem when the page returns.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the prebuilt view itself as the key, which is why isViewFromObject compares
			// by identity.
			View view = pageViewList.get(position);
			container.addView(view);
			return view;
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Positions are 0-based but events are 1-based: position 0 reports "page_welcom_1" with
		// label "1".
		String eventId = "page_welcom_" + (position + 1);
		DataCollectionHelper.onEvent("" + (position + 1), eventId, "");
	}
}

/*
 * Two-tab screen whose ViewPager pages between the error-problem list at index 0 and the
 * favorite-problem list at index 1. The two radio buttons and the pager keep each other in sync.
 * Checking a button unchecks the other one and moves the pager, and a page change checks the
 * matching button. The error tab is checked at startup.
 */
package com.midero.uplus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.midero.uplus.R;
import com.midero.uplus.fragment.ErrorProblemFragment;
import com.midero.uplus.fragment.FavoriteProblemFragment;
import com.midero.uplus.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicsAct extends BaseActivity {

	private View backView;
	private RadioButton favoriteTopicBtn;
	private RadioButton errorTopicBtn;
	/**
	 * These values are also page indices, so they must match the order in which initView adds the
	 * fragments.
	 */
	protected final static int TAG_TOPIC_ERRO = 0;
	protected final static int TAG_TOPIC_FAVORITE = 1;

	/**
	 * The adapter shares this list by reference, so the list order defines the page order.
	 */
	protected List<Fragment> mFragments = new ArrayList<Fragment>();
	protected FragmentPagerAdapter mPagerAdapter;
	protected ViewPager mViewPager;
	protected ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			LogUtil.d(TAG, "onPageSelected position = " + index);
			switch (index) {
			case TAG_TOPIC_ERRO:
				errorTopicBtn.setChecked(true);
				break;
			case TAG_TOPIC_FAVORITE:
				favoriteTopicBtn.setChecked(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Static, so it holds no reference to the activity. It serves pages straight from the given
	 * list, and FragmentPagerAdapter calls getItem only for a page whose fragment the manager does
	 * not already hold.
	 */
	public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mFragments.get(position);
			return fragment;
		}
	}

	protected void switchViewByPosition(int position) {
		int curPosition = mViewPager.getCurrentItem();
		// Skips the call when the pager is already on that page. For example, checking the error
		// tab at startup finds the pager already at 0 and does nothing.
		if (curPosition != position) {
			mViewPager.setCurrentItem(position, true);
			LogUtil.d(TAG, "switchView tag = " + position);
			LogUtil.d(TAG, "switchView curPosition = " + curPosition);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topics_activity);
		initView();
		initListener();
		// Triggers the error button's listener, which unchecks the favorite button; the pager is
		// already at 0.
		errorTopicBtn.setChecked(true);
	}

	private void initView() {
		backView = findViewById(R.id.back_view);
		favoriteTopicBtn = (RadioButton) findViewById(R.id.favorite_topics);
		errorTopicBtn = (RadioButton) findViewById(R.id.error_topics);

		FavoriteProblemFragment favoriteFragment = new FavoriteProblemFragment();
		ErrorProblemFragment errorFragment = new ErrorProblemFragment();
		
		// The add order fixes the indices: error at 0, favorite at 1.
		mFragments.add(errorFragment);
		mFragments.add(favoriteFragment);

		mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
	}

	private void initListener() {
		backView.setOnClickListener(this);
		favoriteTopicBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// The two listeners keep the buttons mutually exclusive by unchecking each
					// other.
					errorTopicBtn.setChecked(false);
					switchViewByPosition(TAG_TOPIC_FAVORITE);
				}
			}

		});

		errorTopicBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					favoriteTopicBtn.setChecked(false);
					switchViewByPosition(TAG_TOPIC_ERRO);
				}
			}

		});
	}

	private void toErrorProblemFragment() {
		ErrorProblemFragment newFragment = new ErrorProblemFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, newFragment);
		transaction.commit();
	}

	private void toFavoriteProblemFragment() {
		FavoriteProblemFragment newFragment = new FavoriteProblemFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content, newFragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			// The back view takes the same path as the system Back key.
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
}

/*
 * Pages a ViewPager through a list of ready-made views. instantiateItem adds the view at a
 * position to the container and returns that view as the page key. That is why isViewFromObject
 * compares by identity and destroyItem removes the same object.
 */
package com.midero.uplus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends PagerAdapter {

	private List<? extends View> pageViewList = new ArrayList<View>();

	public BasePagerAdapter() {
	}

	public BasePagerAdapter(List<View> list) {
		this.pageViewList = list;
	}

	public void setViewList(List<? extends View> data) {
		this.pageViewList = data;
	}

	public View getViewByPosition(int position) {
		View viewChild = null;
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < getCount()) {
			viewChild = pageViewList.get(position);
		}
		return viewChild;
	}

	@Override
	public int getCount() {
		// A null list set through a setter gives zero pages.
		int count = pageViewList == null ? 0 : pageViewList.size();
		return count;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViewList.get(position);
		container.addView(view);
		return view;
	}

}

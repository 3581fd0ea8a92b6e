/*
 * On touch down, asks its parent not to intercept, so horizontal swipes stay with the pager. Once
 * a move has gone further vertically than horizontally from the down point, it releases that
 * request so the parent can take over and scroll.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可滚动的父布局里的ViewPager，左右滑动时不让父布局拦截
 */
public class ScrollViewPager extends ViewPager {

	private float mDownX;
	private float mDownY;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null
				&& Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.onInterceptTouchEvent(ev);
	}
}

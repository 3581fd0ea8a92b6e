/*
 * Base for problem pages. It turns horizontal flings on a problem view into previous and next
 * callbacks, and resolves theme attributes for subclasses. Subclasses attach problemTouchListener
 * to their views, and a host registers an OnScrollProblemCallback. The abstract methods let the
 * host drive the index, comments, analysis, theme and cache.
 */
package com.midero.uplus.fragment.problem;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.midero.uplus.fragment.BaseFragment;
import com.midero.uplus.fragment.ISelected;
import com.midero.uplus.utils.UplusUtils;

/**
 * 题目展示页的基类
 */
public abstract class BaseProblemFrag extends BaseFragment implements ISelected {

	/** 左右滑动翻题的最小距离 dp */
	private static final int MIN_SCROLL_DISTANCE = 80;

	/**
	 * Null until set; while it is null, flings are ignored.
	 */
	private OnScrollProblemCallback scrollProblemCallback;

	/** 把题目上的左右滑动转为上一题、下一题 */
	protected View.OnTouchListener problemTouchListener = new View.OnTouchListener() {
		private GestureDetector gestureDetector;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Created on the first touch because it needs a context; the dp distance is converted
			// to pixels at that point.
			if (gestureDetector == null) {
				gestureDetector = new GestureDetector(v.getContext(), new ScrollGestureListener(
						UplusUtils.dip2px(v.getContext(), MIN_SCROLL_DISTANCE)));
			}
			gestureDetector.onTouchEvent(event);
			// Returns false so the touched view still gets every event for its own scrolling and
			// clicks.
			return false;
		}
	};

	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		private int minDistance;

		ScrollGestureListener(int minDistance) {
			this.minDistance = minDistance;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null when the gesture's down event was not seen.
			if (e1 == null || e2 == null || scrollProblemCallback == null) {
				return false;
			}
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// Needs at least the minimum distance and a mostly horizontal path; for example, x =
			// 200 px and y = 120 px fails because 200 < 240.
			if (Math.abs(x) < minDistance || Math.abs(x) < Math.abs(y) * 2) {
				return false;
			}
			// A swipe to the right (positive x) goes back and a swipe to the left goes forward.
			if (x > 0) {
				scrollProblemCallback.showPreProblem();
			} else {
				scrollProblemCallback.showNextProblem();
			}
			return true;
		}
	}

	public interface OnScrollProblemCallback {
		public void showPreProblem();

		public void showNextProblem();
	}

	public void setScrollProblemCallback(OnScrollProblemCallback scrollProblemCallback) {
		this.scrollProblemCallback = scrollProblemCallback;
	}

	public abstract void setCommentNum(String commentNum);

	public abstract void setIndex(int index);

	public abstract void showAnalysis();

	public abstract void showCommentHelp();

	public abstract void showDiscussView(boolean showDiscussView);

	public abstract void onThemeTypeChanged();

	public abstract void clearCacheData();

	/** 获取主题颜色 */
	public int getColorFromTheme(int attrID) {
		TypedValue typedvalue = new TypedValue();
		// resolveRefs is true, so references are followed and data holds the final value, such as
		// a color.
		mActivity.getTheme().resolveAttribute(attrID, typedvalue, true);
		return typedvalue.data;
	}

	/** 获取主题里面的资源 */
	public int getResIdFromTheme(int attrID) {
		TypedValue typedvalue = new TypedValue();
		// resolveRefs is false, so a reference attribute is left unresolved and data holds the
		// resource id itself.
		mActivity.getTheme().resolveAttribute(attrID, typedvalue, false);
		return typedvalue.data;
	}
}

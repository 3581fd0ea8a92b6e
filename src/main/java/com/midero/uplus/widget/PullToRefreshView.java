/*
 * A vertical layout whose first child is a refresh header, inflated in init and hidden by a
 * negative top padding equal to its measured height; the content view is expected as the second
 * child. onInterceptTouchEvent takes over a downward drag larger than the touch slop, but only
 * when pulling is allowed, no refresh is running and the content cannot scroll up. onTouchEvent
 * then moves the header by half the finger's distance. Releasing with the header fully shown (top
 * padding at least 0) enters the refreshing state and calls the listener; otherwise the header is
 * hidden again. Pulling stays blocked until the caller ends the refresh with
 * onHeaderRefreshComplete.
 */
package com.midero.uplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;

/**
 * 下拉刷新布局：内容在顶部时下拉，出现刷新头，松开后刷新
 */
public class PullToRefreshView extends LinearLayout {
	private View headerView;
	private ProgressBar headerProgress;
	private TextView headerTipText;
	private TextView headerTimeText;
	/**
	 * Measured once in init; its negative is both the hidden position and the floor that
	 * setHeaderTop clamps to.
	 */
	private int headerHeight;
	/**
	 * While true, both touch handlers ignore pulls; only onHeaderRefreshComplete clears it.
	 */
	private boolean refreshing = false;
	private boolean showable = true;// 是否可以下拉
	/**
	 * Raw screen Y of the last handled point, shared by the intercept and touch handlers.
	 */
	private float lastY;
	private int touchSlop;
	private OnHeaderRefreshListener onHeaderRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header_layout, this, false);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_progress);
		headerTipText = (TextView) headerView.findViewById(R.id.refresh_tip_text);
		headerTimeText = (TextView) headerView.findViewById(R.id.refresh_time_text);
		// Zero specs are UNSPECIFIED, so the header reports its natural height before any layout
		// pass has run.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of -headerHeight pushes the header's content fully above the layout's top
		// edge.
		setHeaderTop(-headerHeight);
		addView(headerView, 0);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.onHeaderRefreshListener = listener;
	}

	public void setShowable(boolean showable) {
		this.showable = showable;
	}

	/** 设置上次更新时间的文字，null时不显示 */
	public void setLastUpdated(String lastUpdated) {
		headerTimeText.setText(lastUpdated == null ? "" : lastUpdated);
	}

	/** 显示正在刷新（不回调监听） */
	public void headerRefreshing() {
		refreshing = true;
		// Top padding 0 shows the whole header; the listener is not called here, so a caller
		// starting a refresh from code must load the data itself.
		setHeaderTop(0);
		headerProgress.setVisibility(View.VISIBLE);
		headerTipText.setText(R.string.refreshing_str);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		headerProgress.setVisibility(View.GONE);
		headerTipText.setText(R.string.pull_to_refresh_str);
	}

	public void onHeaderRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	private void setHeaderTop(int top) {
		// Upward drags can't hide the header beyond fully hidden, e.g. headerHeight 120 and top
		// -200 gives -120; there is no upper bound, so a long pull keeps growing the padding.
		headerView.setPadding(0, Math.max(top, -headerHeight), 0, 0);
	}

	/** 内容是否已在顶部 */
	private boolean isContentTop() {
		View contentView = getChildAt(1);
		// A pull is allowed when there is no content child, or when the content cannot scroll
		// further up.
		return contentView == null || !contentView.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remembers where the gesture starts so ACTION_MOVE can measure the downward distance
			// from it.
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop is taken, so taps and upward drags stay with
			// the content; returning true sends the rest of the gesture to onTouchEvent.
			if (showable && !refreshing && ev.getRawY() - lastY > touchSlop && isContentTop()) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here on ACTION_DOWN means this view gets no further events of the
		// gesture.
		if (!showable || refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 头部移动手指移动距离的一半
			int dy = (int) ((event.getRawY() - lastY) / 2);
			// Advances by exactly the distance used: a 25 px move gives dy 12 and lastY moves 24,
			// so the 1 px lost to truncation counts on the next move.
			lastY += dy * 2;
			int top = headerView.getPaddingTop() + dy;
			setHeaderTop(top);
			// The tip shows the release text once the header is fully visible, matching the
			// threshold used on release.
			headerTipText.setText(top >= 0 ? R.string.release_to_refresh_str : R.string.pull_to_refresh_str);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture with the header
			// fully out still starts a refresh.
			if (headerView.getPaddingTop() >= 0) {
				headerRefreshing();
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTop(-headerHeight);
			}
			break;
		}
		return true;
	}
}

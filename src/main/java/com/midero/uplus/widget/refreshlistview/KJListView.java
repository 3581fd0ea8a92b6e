/*
 * List view with a pull-to-refresh header and a load-more footer. The header is hidden by a
 * negative top padding equal to its measured height; touch handling raises that padding as the
 * finger drags, and a release at zero or more starts a refresh. The footer starts a load on click,
 * or when the user swipes up at the last row. Each start calls the KJRefreshListener, and the
 * owner must call stopPullRefresh or stopLoadMore when done, because the refreshing and
 * loadingMore flags block new starts from touch and from the footer until then.
 */
package com.midero.uplus.widget.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midero.uplus.R;

/**
 * 带下拉刷新头和加载更多尾的ListView
 */
public class KJListView extends ListView {
	private View headerView;
	private ProgressBar headerProgress;
	private TextView headerTipText;
	private int headerHeight;
	private boolean refreshing = false;

	private View footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean loadingMore = false;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private KJRefreshListener refreshListener;
	private float lastY;
	private float downY;
	private boolean pulling = false;// 正在拖动刷新头
	private int touchSlop;

	public KJListView(Context context) {
		super(context);
		init(context);
	}

	public KJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refresh_header_layout, null);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_progress);
		headerTipText = (TextView) headerView.findViewById(R.id.refresh_tip_text);
		headerView.findViewById(R.id.refresh_time_text).setVisibility(View.GONE);
		// measure(0, 0) passes unspecified specs, giving the header's natural height before
		// layout; the hiding offset depends on that height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// Added as a non-selectable header, so it takes position 0, and the first-visible check in
		// onTouchEvent refers to it.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.load_more_footer, null);
		footerLayout = footerView.findViewById(R.id.load_more_layout);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progress);
		footerText = (TextView) footerView.findViewById(R.id.load_more_text);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setOnRefreshListener(KJRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			stopPullRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 显示刷新头并开始刷新 */
	public void pullRefresh() {
		refreshing = true;
		setHeaderTop(0);
		headerProgress.setVisibility(View.VISIBLE);
		headerTipText.setText(R.string.refreshing_str);
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void stopPullRefresh() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		headerProgress.setVisibility(View.GONE);
		headerTipText.setText(R.string.pull_to_refresh_str);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.loading_more_str);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.load_more_str);
	}

	private void setHeaderTop(int top) {
		// Clamped so the header is never pushed higher than fully hidden.
		headerView.setPadding(0, Math.max(top, -headerHeight), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			downY = lastY;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 头部移动手指移动距离的一半
			int dy = (int) ((ev.getRawY() - lastY) / 2);
			// lastY moves by the amount actually applied, twice dy, so the remainder lost to
			// integer division carries over into the next move.
			lastY += dy * 2;
			int top = headerView.getPaddingTop();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || top > -headerHeight)) {
				pulling = true;
				setHeaderTop(top + dy);
				headerTipText.setText(top + dy >= 0 ? R.string.release_to_refresh_str : R.string.pull_to_refresh_str);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release with the header fully shown starts a refresh; a partly pulled header snaps
			// back to hidden instead.
			if (!refreshing && headerView.getPaddingTop() >= 0) {
				pullRefresh();
			} else if (!refreshing) {
				setHeaderTop(-headerHeight);
			}
			// 在底部上拉时加载更多
			if (downY - ev.getRawY() > touchSlop && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			if (pulling) {
				// 拖动过刷新头，不当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

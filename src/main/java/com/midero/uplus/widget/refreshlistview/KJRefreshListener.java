/*
 * Callback pair for a list's pull-down refresh and load-more requests.
 */
package com.midero.uplus.widget.refreshlistview;

/**
 * KJListView下拉刷新、加载更多的回调
 */
public interface KJRefreshListener {
	public void onRefresh();

	public void onLoadMore();
}

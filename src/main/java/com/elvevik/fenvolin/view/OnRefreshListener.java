package com.elvevik.fenvolin.view;

/**
 * Callbacks from IOSListView: onRefresh when a header pulled past its threshold is released, and
 * onLoadMore whenever loadMore starts a load.
 */
public interface OnRefreshListener {
	public void onRefresh();
	public void onLoadMore();
}

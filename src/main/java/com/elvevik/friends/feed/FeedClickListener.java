/*
 * Handles clicks on one feed row by passing the item bound to that row to the adapter's
 * openWebView.
 */
package com.elvevik.friends.feed;

import android.view.View;

import com.elvevik.fenvolin.request.ItemInfo;

class FeedClickListener implements View.OnClickListener {
    final FeedAdapter adapter;
    final ItemInfo item;

    FeedClickListener(FeedAdapter adapter, ItemInfo item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.openWebView(item);
    }
}

/*
 * Caches the child views of one feed row, including three image slots, so FeedAdapter.getView can
 * rebind a recycled row without looking the views up again.
 */
package com.elvevik.friends.feed;

import android.widget.ImageView;
import android.widget.TextView;

class FeedViewHolder {
    final FeedAdapter adapter;
    public TextView categoryName;
    public TextView description;
    public ImageView[] imageViews;
    public TextView name;
    public TextView price;
    public TextView relationship;
    public TextView time;

    FeedViewHolder(FeedAdapter adapter) {
        this.adapter = adapter;
    }
}

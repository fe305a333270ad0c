/*
 * Fills a ListView with ItemInfo rows from a list shared with the caller, and caches each row's
 * child views in a FeedViewHolder kept as the view's tag. addItems merges new items at the top or
 * the bottom, skips duplicates, then notifies the list. Each bound row gets a FeedClickListener,
 * which calls openWebView to start WebViewActivity for that item and log an event.
 */
package com.elvevik.friends.feed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvevik.friends.R;
import com.elvevik.friends.WebViewActivity;
import com.elvevik.fenvolin.image.ImageLoader;
import com.elvevik.fenvolin.request.ItemInfo;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;

import java.util.List;

public class FeedAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds ItemInfo objects; addItems changes this list in place, so the caller's list changes
     * too.
     */
    private List items;

    public FeedAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Extras are looked up by their exact key, so the receiving activity must read the keys with
     * these spellings, isGetRequesst included. The event name comes from the item_click string
     * resource.
     */
    final void openWebView(ItemInfo itemInfo) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", itemInfo.url);
        intent.putExtra("title", itemInfo.name);
        intent.putExtra("isGetRequesst", true);
        context.startActivity(intent);
        FlurryAgent.logEvent(context.getResources().getString(R.string.item_click));
    }

    /**
     * contains, and so the items' equals, decides duplicates, which also skips items repeated
     * within the batch. For the top case the batch is walked backwards and each item goes in at
     * index 0, so the batch keeps its order: adding [a, b] to [c] gives [a, b, c]. A null or empty
     * batch changes nothing and triggers no notify.
     */
    public void addItems(List items, boolean isTop) {
        int i;
        if (items != null && items.size() != 0) {
            if (isTop) {
                for (i = items.size() - 1; i >= 0; i--) {
                    if (!this.items.contains(items.get(i))) {
                        this.items.add(0, items.get(i));
                    }
                }
            } else {
                for (i = 0; i < items.size(); i++) {
                    if (!this.items.contains(items.get(i))) {
                        this.items.add(items.get(i));
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedViewHolder holder;
        // A row is inflated only when there is no view to recycle; a recycled row reuses the
        // holder in its tag and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.feed, null);
            holder = new FeedViewHolder(this);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.relationship = (TextView) convertView.findViewById(R.id.relationship);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.categoryName = (TextView) convertView.findViewById(R.id.categoryname);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.imageViews = new ImageView[3];
            holder.imageViews[0] = (ImageView) convertView.findViewById(R.id.img1);
            holder.imageViews[1] = (ImageView) convertView.findViewById(R.id.img2);
            holder.imageViews[2] = (ImageView) convertView.findViewById(R.id.img3);
            convertView.setTag(holder);
        } else {
            holder = (FeedViewHolder) convertView.getTag();
        }

        // All three image slots start hidden, so a recycled row shows no pictures left from its
        // previous item.
        for (int i = 0; i < holder.imageViews.length; i++) {
            holder.imageViews[i].setVisibility(View.INVISIBLE);
        }

        ItemInfo item = (ItemInfo) this.items.get(position);
        holder.name.setText(item.name);
        holder.relationship.setText(item.relate);
        holder.description.setText(item.comment);
        // Price, category and time start hidden and are shown only when their field is non-empty,
        // so a recycled row does not show old values.
        holder.price.setVisibility(View.GONE);
        holder.categoryName.setVisibility(View.GONE);
        holder.time.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(item.price)) {
            // The prefixed price is written back into the item, so this check keeps the sign from
            // doubling on later binds: "12" becomes "￥12" once and then stays that way.
            if (item.price.indexOf("￥") < 0) {
                item.price = "￥" + item.price;
            }
            holder.price.setText(item.price);
            holder.price.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.category)) {
            holder.categoryName.setText(item.category);
            holder.categoryName.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.addTime)) {
            holder.time.setText(item.addTime);
            holder.time.setVisibility(View.VISIBLE);
        }

        if (item.images != null) {
            // Shows at most three images: with five URLs only the first three load, and with one
            // URL only img1 is shown.
            for (int i = 0; i < Math.min(item.images.size(), 3); i++) {
                holder.imageViews[i].setVisibility(View.VISIBLE);
                ImageLoader.display("babydetail", (String) item.images.get(i), holder.imageViews[i], R.drawable.picwall_default);
            }
        }

        // A new listener is set on every bind, so a recycled row opens the item it now shows.
        convertView.setOnClickListener(new FeedClickListener(this, item));
        return convertView;
    }
}

/*
 * Caches one reply row's date and content views so ReplyAdapter.getView can rebind a recycled row.
 */
package com.elvevik.gou.feedback;

import android.widget.TextView;

class ReplyViewHolder {
    final ReplyAdapter adapter;
    public TextView content;
    public TextView date;

    ReplyViewHolder(ReplyAdapter adapter) {
        this.adapter = adapter;
    }
}

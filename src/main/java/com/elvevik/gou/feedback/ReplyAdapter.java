/*
 * Shows a feedback conversation as chat rows. getView reuses rows through a ReplyViewHolder kept
 * in the tag, styles the content bubble by reply type, then fills in the date and text.
 * ConversationActivity calls notifyDataSetChanged after a send, and that redraws the rows from the
 * current reply list.
 */
package com.elvevik.gou.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.friends.R;
import com.elvevik.gou.umeng.fb.d.Conversation;
import com.elvevik.gou.umeng.fb.d.DevReply;
import com.elvevik.gou.umeng.fb.d.Reply;
import com.elvevik.fenvolin.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds no copy of the replies: count and rows come from conversation.getReplyList() on every
 * call, and a null list counts as 0.
 */
public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private Conversation conversation;
    private LayoutInflater inflater;

    public ReplyAdapter(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone. HH is the
     * 24-hour clock, so 2 p.m. prints as 14. A null date gives an empty string.
     */
    private String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public int getCount() {
        List replies = this.conversation.getReplyList();
        return replies == null ? 0 : replies.size();
    }

    public Object getItem(int position) {
        return this.conversation.getReplyList().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            holder = new ReplyViewHolder(this);
            // Inflating with a null parent means the item root's own layout_* attributes are not
            // applied.
            convertView = this.inflater.inflate(R.layout.umeng_fb_list_item, null);
            holder.date = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
            holder.content = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        Reply reply = (Reply) this.conversation.getReplyList().get(position);
        // New params are built on each bind because a recycled row may switch sides.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Instances of DevReply align left with the server drawable and color; everything else
        // aligns right with client styling. Each branch sets every styled property so recycled
        // rows keep no leftover look.
        if (reply instanceof DevReply) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // LayoutParams margins are in raw pixels, so this 20 is not scaled by screen density,
            // unlike the padding below.
            layoutParams.leftMargin = 20;
            holder.content.setLayoutParams(layoutParams);
            holder.content.setBackgroundResource(R.drawable.mlg_conversation_server);
            holder.content.setTextColor(this.context.getResources().getColor(R.color.server_color));
            // The dpToPx result is the side padding, and top and bottom are 1.3 times it,
            // truncated: a result of 30 gives 30 at the sides and (int)(30 * 1.3) = 39 at top and
            // bottom.
            int paddingBase = DisplayUtil.dpToPx(this.context, 10.0f);
            holder.content.setPadding(paddingBase, (int) (paddingBase * 1.3), paddingBase, (int) (paddingBase * 1.3));
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = 20;
            holder.content.setLayoutParams(layoutParams);
            holder.content.setBackgroundResource(R.drawable.mlg_conversation_client);
            holder.content.setTextColor(this.context.getResources().getColor(R.color.client_color));
            // Client bubbles use the 8.0f result on three sides and double it on the right: a
            // result of 24 gives 24, 24, 48, 24 for left, top, right and bottom.
            int paddingBase = DisplayUtil.dpToPx(this.context, 8.0f);
            holder.content.setPadding(paddingBase, paddingBase, paddingBase * 2, paddingBase);
        }
        holder.date.setText(formatDate(reply.getDatetime()));
        holder.content.setText(reply.getContent());
        return convertView;
    }
}

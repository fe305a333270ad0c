/*
 * Chat screen for the default feedback conversation. onCreate finds the input and list and adds
 * the header, then initConversation creates the agent, wraps the conversation in a ReplyAdapter
 * and starts a sync; if any of this throws, the screen closes. Sending trims the input, adds it as
 * a user reply and syncs again, with this activity as the listener that refreshes the list. The
 * contact entry opens ContactActivity.
 */
package com.elvevik.gou.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvevik.friends.BaseActivity;
import com.elvevik.friends.R;
import com.elvevik.gou.umeng.fb.FeedbackAgent;
import com.elvevik.gou.umeng.fb.d.Conversation;
import com.elvevik.gou.umeng.fb.d.SyncListener;

import java.util.List;

/**
 * onSendUserReply and onReceiveDevReply satisfy SyncListener. Only onSendUserReply refreshes the
 * list.
 */
public class ConversationActivity extends BaseActivity implements SyncListener, View.OnClickListener {
    private Conversation conversation;
    private FeedbackAgent feedbackService;
    private ReplyAdapter adapter;
    private ListView replyList;
    private EditText replyInput;

    private void initConversation() {
        try {
            this.feedbackService = new FeedbackAgent(this);
            this.conversation = this.feedbackService.getDefaultConversation();
            this.adapter = new ReplyAdapter(this, this.conversation);
            this.replyList.setAdapter(this.adapter);
            refreshReplies();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openContacts() {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        startActivity(intent);
    }

    /**
     * Because of the trim, input made only of spaces counts as empty and shows the toast; the
     * input is cleared only when a reply is added.
     */
    private void sendReply() {
        String content = this.replyInput.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            this.replyInput.getEditableText().clear();
            this.conversation.addUserReply(content);
            refreshReplies();
            return;
        }
        // The text says the message to send cannot be empty.
        Toast.makeText(this, "发送信息不能为空", Toast.LENGTH_SHORT).show();
    }

    /**
     * This activity is the sync listener and onSendUserReply uses adapter, so adapter must be set
     * before the first sync.
     */
    private void refreshReplies() {
        this.conversation.sync(this);
    }

    /**
     * The adapter rereads conversation.getReplyList() on each call, so a notify is enough to show
     * new replies.
     */
    public void onSendUserReply(List list) {
        this.adapter.notifyDataSetChanged();
    }

    public void onReceiveDevReply(List list) {
    }

    public void onClick(View view) {
        // Clicks are dispatched by view id, so the three controls share this listener; other ids
        // are ignored.
        int viewId = view.getId();
        if (viewId == R.id.mlg_umeng_fb_conversation_contact_entry) {
            openContacts();
        } else if (viewId == R.id.mlg_umeng_fb_send) {
            sendReply();
        } else if (viewId == R.id.mlg_umeng_fb_back) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_umeng_fb_activity_conversation);
        this.replyInput = (EditText) findViewById(R.id.mlg_umeng_fb_reply_content);
        this.replyList = (ListView) findViewById(R.id.mlg_umeng_fb_reply_list);
        // The header is added before initConversation sets the adapter; older ListView versions
        // reject addHeaderView after setAdapter.
        View v = LayoutInflater.from(this).inflate(R.layout.mlg_umeng_fb_list_header, null);
        this.replyList.addHeaderView(v);
        initConversation();
        // Puts focus on hiddenview so the reply input does not have focus when the screen opens.
        findViewById(R.id.hiddenview).requestFocus();
        // These lines still run if initConversation called finish, because finish does not stop
        // onCreate.
        findViewById(R.id.mlg_umeng_fb_send).setOnClickListener(this);
        findViewById(R.id.mlg_umeng_fb_back).setOnClickListener(this);
        findViewById(R.id.mlg_umeng_fb_conversation_contact_entry).setOnClickListener(this);
    }
}

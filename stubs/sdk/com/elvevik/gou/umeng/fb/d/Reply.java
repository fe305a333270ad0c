package com.elvevik.gou.umeng.fb.d;

import java.util.Date;

/**
 * Stand-in for the feedback SDK's reply: one message of the conversation. The user's replies are
 * plain Reply; the developers' are DevReply.
 */
public class Reply {
    final String id;
    final String text;
    final Date date;
    /** Whether the server has it; always true for the developers' replies. */
    boolean sent;

    Reply(String id, String text, Date date, boolean sent) {
        this.id = id;
        this.text = text;
        this.date = date;
        this.sent = sent;
    }

    public String getContent() {
        return text;
    }

    public Date getDatetime() {
        return date;
    }
}

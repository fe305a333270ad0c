package com.elvevik.gou.umeng.fb.d;

import java.util.Date;

/**
 * Stand-in for the feedback SDK's developer reply: a reply that came from the server.
 */
public class DevReply extends Reply {
    DevReply(String id, String text, Date date) {
        super(id, text, date, true);
    }
}

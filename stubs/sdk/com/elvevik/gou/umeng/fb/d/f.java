package com.elvevik.gou.umeng.fb.d;

import java.util.Date;

/**
 * Stand-in for the feedback SDK's developer reply: a reply that came from the server.
 */
public class f extends g {
    f(String id, String text, Date date) {
        super(id, text, date, true);
    }
}

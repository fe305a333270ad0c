package com.elvevik.gou.umeng.fb.d;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's user info: the contact map ("plain" holds the contact).
 */
public class k {
    private Map contact;

    public Map a() {
        return contact;
    }

    public void a(Map contact) {
        this.contact = contact;
    }
}

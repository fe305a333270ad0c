package com.elvevik.gou.umeng.fb.d;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's user info: the contact map ("plain" holds the contact).
 */
public class UserInfo {
    private Map contact;

    public Map getContact() {
        return contact;
    }

    public void setContact(Map contact) {
        this.contact = contact;
    }
}

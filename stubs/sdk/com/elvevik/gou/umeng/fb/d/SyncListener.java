package com.elvevik.gou.umeng.fb.d;

import java.util.List;

/**
 * Stand-in for the feedback SDK's sync listener: told on the main thread what a sync did.
 */
public interface SyncListener {
    /** The user's replies this sync sent (empty when it failed). */
    void onSendUserReply(List list);

    /** The developers' replies this sync brought (DevReply, empty when it failed). */
    void onReceiveDevReply(List list);
}

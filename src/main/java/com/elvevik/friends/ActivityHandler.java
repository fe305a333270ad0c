/*
 * Relays parsed request replies from the message loop to a BaseActivity. It holds the activity
 * only weakly, so queued messages do not keep a closed screen in memory, and it drops each
 * callback once the activity is collected or finishing.
 */
package com.elvevik.friends;

import com.elvevik.fenvolin.request.RequestError;

import java.lang.ref.WeakReference;

class ActivityHandler extends MessageHandler {

    /**
     * This is the only link to the activity, so it can become empty at any time.
     */
    private WeakReference<BaseActivity> activityRef;

    public ActivityHandler(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }


    @Override
    protected void handleResult(int what, RequestError error) {
        // Replies that arrive after finish() or after collection are discarded without notice, and
        // the other two callbacks apply the same check.
        if ((activityRef.get() != null) && (!activityRef.get().isFinishing())) {
            activityRef.get().handleResult(what, error);
        }
    }

    @Override
    protected void handleData(int what, Object data) {
        if ((activityRef.get() != null) && (!activityRef.get().isFinishing())) {
            activityRef.get().handleData(what, data);
        }
    }

    @Override
    protected void handlePath(int what, String path) {
        if ((activityRef.get() != null) && (!activityRef.get().isFinishing())) {
            activityRef.get().handlePath(what, path);
        }
    }

}

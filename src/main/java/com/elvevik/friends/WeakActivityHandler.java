/*
 * Delivers messages to a WebViewActivity held only through a weak reference, so a queued message
 * does not keep the activity alive; message 0 hides its progress view.
 */
package com.elvevik.friends;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler {
    private WeakReference<WebViewActivity> activityRef;

    public WeakActivityHandler(WebViewActivity activity) {
        activityRef = new WeakReference<WebViewActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the activity has been collected, the message is dropped.
        if (activityRef.get() == null) {
            return;
        }

        switch (msg.what) {
            case 0:
                activityRef.get().progressView.setVisibility(View.INVISIBLE);
                return;
        }
    }
}

/*
 * On each touch, asks for focus on the touched view while the activity's webView is set, and
 * returns false so the touch is not consumed.
 */
package com.elvevik.friends;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final WebViewActivity webViewActivity;

    WebViewTouchListener(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (webViewActivity.webView != null) {
            v.requestFocus();
        }
        return false;
    }
}

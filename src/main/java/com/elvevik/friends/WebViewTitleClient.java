/*
 * Passes each non-empty title that the web view reports to the activity's showTitle, and drops
 * null or empty ones; progress changes get only the default handling.
 */
package com.elvevik.friends;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewTitleClient extends WebChromeClient {
    final WebViewActivity webViewActivity;

    WebViewTitleClient(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        webViewActivity.showTitle(title);
    }
}

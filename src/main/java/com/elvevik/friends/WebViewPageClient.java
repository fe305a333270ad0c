/*
 * Drives the activity's progress view from page events: a page start shows it and cancels pending
 * message 0 on timeoutHandler, and a page finish posts message 0, carrying the URL, five seconds
 * later.
 */
package com.elvevik.friends;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewPageClient extends WebViewClient {
    final WebViewActivity webViewActivity;

    WebViewPageClient(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Message msg = webViewActivity.timeoutHandler.obtainMessage(0);
        msg.obj = url;
        webViewActivity.timeoutHandler.sendMessageDelayed(msg, 5000);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewActivity.progressView.setVisibility(View.VISIBLE);
        // Cancelling here stops a message queued by an earlier page finish from firing while the
        // new page loads.
        webViewActivity.timeoutHandler.removeMessages(0);
        super.onPageStarted(view, url, favicon);
    }
}

package com.elvevik.friends;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.fenvolin.http.NetUtils;
import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.SafeUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    WebView webView = null;
    private TextView titleView;
    private String currentUrl = null;
    View progressView;
    Handler timeoutHandler = new WeakActivityHandler(this);

    private WebViewClient webViewClient = new WebViewPageClient(this);

    private WebChromeClient webChromeClient = new WebViewTitleClient(this);

    private String buildPostBody(Map<String, String> params) {
        String bodyResult = null;
        try {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // Builds {"header":<params as JSON>,"body":{}}, using an empty map when params is
            // null.
            String header = "\"header\":" + NetUtils.toJsonString(params);
            String body = "\"body\":" + "{}";
            String data = "{" + header + "," + body + "}";
            // The JSON bytes go through SafeUtil.encrypt; the result is URL-encoded as edata and
            // sent with encryType=1 and SafeUtil.KEY_ID as kid.
            String secData = SafeUtil.encrypt(data.getBytes());
            bodyResult = "edata=" + URLEncoder.encode(secData, "utf-8")
                    + "&encryType=1&kid=" + SafeUtil.KEY_ID;

        } catch (Exception e) {
            // Any failure leaves bodyResult null, and null is what the method returns.
            e.printStackTrace();
        }
        return bodyResult;
    }

    final void showTitle(String titleStr) {
        if (!TextUtils.isEmpty(titleStr)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView
                    .getLayoutParams();
            // The width is fixed at 70% of the screen, e.g. 756 px on a 1080 px screen, and the
            // title is centred; an empty title leaves the view unchanged.
            lp.width = (int) (AppContext.getScreenWidth(this) * 0.7);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleView.setLayoutParams(lp);
            titleView.setText(titleStr);
        }
    }

    private void loadPage() {
        currentUrl = getIntent().getStringExtra("url");
        // Without a url extra, the screen logs and closes instead of loading.
        if (TextUtils.isEmpty(currentUrl)) {
            logger.errorMessage("taobao url is null");
            finish();
        } else {
            if (!this.currentUrl.startsWith("http")) {
                this.currentUrl = "http://" + this.currentUrl;
            }
            // GET is used only when the isGetRequesst extra is true; otherwise the common
            // parameters are posted.
            if (getIntent().getBooleanExtra("isGetRequesst", false)) {
                webView.loadUrl(this.currentUrl);
            } else {
                Map<String, String> params = NetUtils.getCommonParams(this);
                String postData = buildPostBody(params);
                webView.postUrl(this.currentUrl, postData.getBytes());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        this.titleView = ((TextView) findViewById(R.id.title));
        webView = ((WebView) findViewById(R.id.webview));
        progressView = findViewById(R.id.load_progress);
        // The clients are attached before loadPage, so the first load already goes through them.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings wset = webView.getSettings();
        wset.setBuiltInZoomControls(true);
        wset.setJavaScriptEnabled(true);
        wset.setDomStorageEnabled(true);
        // Caps the application cache at 8 MiB (8388608 bytes).
        wset.setAppCacheMaxSize(1024*1024*8);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView.setOnTouchListener(new WebViewTouchListener(this));
        loadPage();
        this.webView.setDownloadListener(new WebViewDownloadListener(this));
        // The back button finishes the screen, just as a back swipe does.
        findViewById(R.id.back).setOnClickListener(backClickListener);
    }

    private void finishPage() {
        finish();
    }

    private void goForward() {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    @Override
    public void onBackSwipe() {
        // A back swipe closes the page instead of moving through WebView history.
        finishPage();
    }

    @Override
    public boolean canSwipeForward(MotionEvent ev) {
        // Leftward swipes are never intercepted on this screen.
        return false;
    }

    @Override
    public void onForwardSwipe() {
        goForward();
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            // Teardown runs before super.onDestroy: stop loading, remove every child of the
            // WebView's parent, clear the WebView's own children, then destroy it.
            this.webView.stopLoading();
            ((ViewGroup) this.webView.getParent()).removeAllViews();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}

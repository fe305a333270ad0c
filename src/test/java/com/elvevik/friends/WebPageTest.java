/*
 * Checks WebViewActivity. A feed row opens it on the item's URL with the item's name as title
 * until the page reports a non-empty title, and back closes it. The progress view hides five
 * seconds after a page finishes unless another page starts first. A page opened without a URL
 * closes at once, and a download without a URL toasts. The test calls the WebView's clients
 * through the shadow directly instead of loading real pages.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.fenvolin.request.ItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class WebPageTest extends AppTestCase {

    @Test
    public void feedRowOpensTheItemPageWithItsTitleThenThePagesTitle() throws Exception {
        givenGuid();
        MainActivity main = startMain(10);
        ItemInfo item = (ItemInfo) feedOf(main).getItem(0);
        // Clicking a bound row must start the item page.
        feedOf(main).getView(0, null, (ListView) main.findViewById(R.id.listview)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // The item's URL must be the last one loaded into the WebView.
        assertEquals(item.url, shadowOf(page.webView).getLastLoadedUrl());
        TextView title = (TextView) page.findViewById(R.id.title);
        assertEquals(item.name, title.getText().toString());
        // An empty page title leaves the item name in place.
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "");
        assertEquals(item.name, title.getText().toString());
        // A non-empty page title replaces the item name.
        shadowOf(page.webView).getWebChromeClient().onReceivedTitle(page.webView, "商品详情");
        assertEquals("商品详情", title.getText().toString());

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressHidesFiveSecondsAfterThePageFinishesUnlessAnotherPageStarts() throws Exception {
        // The extra keys are used as the activity reads them.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", server.url() + "/files/item.html")
                .putExtra("isGetRequesst", true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, "a", null);
        client.onPageFinished(page.webView, "a");
        // Four seconds is less than the five-second delay, so page a's hide has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        client.onPageStarted(page.webView, "b", null);
        // Eight seconds now lie after page a finished, but page b started in between, so the
        // progress view must still show.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.progressView.getVisibility());
        client.onPageFinished(page.webView, "b");
        // Five seconds after page b finishes, the progress view is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, page.progressView.getVisibility());
    }

    @Test
    public void pageWithoutUrlClosesAndADownloadWithoutUrlToasts() throws Exception {
        // Built without extras, the activity has no URL and finishes at once.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());

        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", server.url() + "/files/item.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // An empty download URL must end in the invalid-link toast.
        shadowOf(page.webView).getDownloadListener().onDownloadStart("", "agent", "", "application/vnd.android.package-archive", 0);
        assertEquals("对不起，下载失败，无效的下载链接", ShadowToast.getTextOfLatestToast());
    }
}

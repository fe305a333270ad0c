/*
 * Exercises the main screen's feed against the server data: how rows are bound, load more that
 * moves from the timeline to category search once the timeline ends, and a refresh that puts newer
 * items on top. It also covers the guid fetch on first run, the error and empty panels with tap to
 * retry, toasts when items are already shown, and IOSListView starting one refresh per pull.
 * Server faults are queued by method name with failNext before the screen is built.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.fenvolin.config.ApiConfig;
import com.elvevik.fenvolin.request.ItemInfo;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.fenvolin.view.IOSListView;
import com.elvevik.fenvolin.view.OnRefreshListener;
import com.elvevik.friends.feed.FeedAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MainFeedTest extends AppTestCase {

    /**
     * The method names that failNext takes to target the timeline call and the search call.
     */
    private static final String FEED = "wd_vdianLife_feed_getList";
    private static final String SEARCH = "appserver_searchCategoryItems";

    @Test
    public void mainScreenShowsTheTimelineRows() throws Exception {
        givenGuid();
        MainActivity activity = startMain(10);
        FeedAdapter adapter = feedOf(activity);
        // Exactly one first page of ten.
        assertEquals(10, adapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
        // The loading view is gone once the list shows data.
        assertEquals(View.GONE, activity.findViewById(R.id.loadinginfoview).getVisibility());

        View row = adapter.getView(2, null, (ListView) activity.findViewById(R.id.listview));
        // Row 2 is compared with the server's third feed item, because the adapter keeps the
        // server's order.
        JSONObject item = server.data.getJSONArray("feed").getJSONObject(2);
        assertEquals(item.getString("name"), text(row, R.id.name));
        assertEquals(item.getString("relate"), text(row, R.id.relationship));
        assertEquals(item.getString("item_comment"), text(row, R.id.description));
        assertEquals("￥" + item.getString("price"), text(row, R.id.price));
        assertEquals(item.getString("cate_title"), text(row, R.id.categoryname));
        assertEquals(item.getString("add_time"), text(row, R.id.time));
        // The image visibilities follow the image count of this server item.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img3).getVisibility());
    }

    @Test
    public void refreshAddsNewerItemsOnTopAndPagingTurnsToSearchOnceTheTimelineEnds() throws Exception {
        givenGuid();
        final MainActivity activity = startMain(10);
        final FeedAdapter adapter = feedOf(activity);

        // The first load more adds only 2 items, ending the timeline at 12. The next one turns to
        // search and adds 20, for 32 in all.
        activity.onLoadMore();
        waitUntil(count(adapter, 12));
        activity.onLoadMore();
        waitUntil(count(adapter, 32));
        // Index 12 is the first item after the twelve timeline ones, so it is a search result,
        // whose names hold the shop word.
        assertTrue(((ItemInfo) adapter.getItem(12)).name.contains("小店"));

        JSONArray feed = server.data.getJSONArray("feed");
        // The copy is made through JSON text so the stored first item is not changed. The new one
        // is 1000 later in timestamp and has its own name.
        JSONObject newer = new JSONObject(feed.getJSONObject(0).toString());
        newer.put("name", "最新的人").put("timestamp", feed.getJSONObject(0).getLong("timestamp") + 1000);
        JSONArray withNewer = new JSONArray().put(newer);
        for (int i = 0; i < feed.length(); i++) {
            withNewer.put(feed.get(i));
        }
        // The server now answers with the newer item ahead of the old list.
        server.data.put("feed", withNewer);
        try {
            activity.onRefresh();
            // The refresh adds one item on top, so 32 plus 1 gives 33.
            waitUntil(count(adapter, 33));
        } finally {
            // The original list is restored even if the wait fails.
            server.data.put("feed", feed);
        }
        assertEquals("最新的人", ((ItemInfo) adapter.getItem(0)).name);
    }

    @Test
    public void firstRunFetchesAGuidBeforeTheFeedAndShowsTheErrorPanelWhenThatFails() throws Exception {
        // With the config call failing, no guid can be stored and the feed cannot start, so the
        // error panel shows.
        server.failNext("wd_vdianLife_getconfig", 500);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(errorShown(activity));
        assertTrue(TextUtils.isEmpty(FileStorage.getGuid(app)));

        // failNext applies to one call only, so the tap's retry fetches the guid and then loads
        // the feed.
        activity.findViewById(R.id.errorparent).performClick();
        waitUntil(count(feedOf(activity), 10));
        assertFalse(FileStorage.getGuid(app).isEmpty());
    }

    @Test
    public void failedTimelineAndSearchShowTheErrorPanelAndATapRetries() throws Exception {
        givenGuid();
        server.failNext(FEED, 2001);
        // Search fails too, with code 0, so no source is left and the panel shows the load-failed
        // message.
        server.failNext(SEARCH, 0);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(errorShown(activity));
        assertEquals("内容加载失败\n点击页面重新加载", text(activity.getWindow().getDecorView(), R.id.message));

        activity.findViewById(R.id.errorparent).performClick();
        waitUntil(count(feedOf(activity), 10));
        // After the retry the first row is a timeline item, since search names hold the shop word.
        assertFalse(((ItemInfo) feedOf(activity).getItem(0)).name.contains("小店"));
    }

    @Test
    public void failedTimelineFallsBackToSearchAndCodeOneShowsTheEmptyPanel() throws Exception {
        givenGuid();
        // A failing timeline alone falls back to search, so twenty search items fill the list.
        server.failNext(FEED, 2001);
        MainActivity activity = startMain(20);
        assertTrue(((ItemInfo) feedOf(activity).getItem(0)).name.contains("小店"));

        server.failNext(FEED, 2001);
        // A search answer with code 1 makes the second screen show the empty message instead of
        // the failure one.
        server.failNext(SEARCH, 1);
        final MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(errorShown(empty));
        assertEquals("什么数据都木有呢", text(empty.getWindow().getDecorView(), R.id.message));
    }

    @Test
    public void networkErrorWithItemsShownToasts() throws Exception {
        givenGuid();
        MainActivity activity = startMain(10);
        // A server that can't be reached, then an address that is no URL at all.
        for (String base : new String[] {"http://127.0.0.1:1/proxy/router.do?rmethod=", "http://127.0.0.1:1/bad url?rmethod="}) {
            // The reset makes the wait match a toast from this round only.
            ShadowToast.reset();
            ApiConfig.baseUrl = base;
            activity.onLoadMore();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "内容加载失败，请检查网络后再试".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        // A failed load more keeps the ten rows already shown.
        assertEquals(10, feedOf(activity).getCount());
    }

    @Test
    public void emptyFirstPageThatIsNotTheEndShowsTheEmptyPanel() throws Exception {
        givenGuid();
        // A page size of 0 makes the first page come back empty.
        server.data.put("feedPageSize", 0);
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(errorShown(activity));
            assertEquals("什么数据都木有呢", text(activity.getWindow().getDecorView(), R.id.message));
        } finally {
            server.data.put("feedPageSize", 10);
        }
    }

    @Test
    public void pullWhileRefreshingStartsNoSecondRefresh() throws Exception {
        // The list is used alone with a plain adapter, so only its own pull handling is tested.
        IOSListView list = new IOSListView(app);
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1));
        final int[] refreshes = new int[1];
        list.setRefreshListener(new OnRefreshListener() {
            public void onRefresh() {
                refreshes[0]++;
            }

            public void onLoadMore() {
            }
        });
        pullDown(list);
        // The second pull comes while the first refresh is still running, so onRefresh is not
        // called again.
        pullDown(list);
        assertEquals(1, refreshes[0]);
        // stopRefresh ends the refresh state, so the next pull counts.
        list.stopRefresh();
        pullDown(list);
        assertEquals(2, refreshes[0]);
    }

    private static void pullDown(IOSListView list) {
        long now = SystemClock.uptimeMillis();
        // Down at y 10, then a move to 400, is a 390-pixel pull downward.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        // The list is measured and laid out at 480 by 800 before the release, so it has real
        // bounds when the up event is handled.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static Callable<Boolean> count(final FeedAdapter adapter, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() >= count;
            }
        };
    }

    /**
     * Both error messages and the empty message show inside errorparent, so its visibility tells
     * that one of them is up.
     */
    private static Callable<Boolean> errorShown(final MainActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.errorparent).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

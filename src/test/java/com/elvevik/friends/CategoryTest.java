/*
 * Covers the category path. Categories are cached from the server and shown as a grid header on
 * main, and a grid cell opens a category page whose feed holds that category's items. A right
 * swipe closes that page but not main. swipeRight sends a synthetic horizontal drag to the
 * activity's root view.
 */
package com.elvevik.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvevik.fenvolin.request.CategoryRequest;
import com.elvevik.fenvolin.request.ItemInfo;
import com.elvevik.fenvolin.util.FileStorage;
import com.elvevik.fenvolin.view.CategoryGroupView;
import com.elvevik.friends.feed.FeedAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class CategoryTest extends AppTestCase {

    @Test
    public void gridOfCachedCategoriesOpensTheCategoryPage() throws Exception {
        givenGuid();
        // The request runs first so the category preference is filled before main is built and
        // reads it.
        new CategoryRequest(app, new HashMap()).execute();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !TextUtils.isEmpty(FileStorage.getPref(app, "category"));
            }
        });
        MainActivity main = startMain(10);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Main has two headers. The one at adapter position 1 holds the category grid.
        assertEquals(2, list.getHeaderViewsCount());
        // getView on the header adapter returns the header itself. Its categoryParent's first
        // child is the grid.
        CategoryGroupView grid = (CategoryGroupView) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(1, null, list))
                .findViewById(R.id.categoryParent)).getChildAt(0);
        // Two rows, with three cells in the first row.
        assertEquals(2, grid.getChildCount());
        assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());

        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryContentActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so the page receives whatever extras main put in for the
        // chosen category.
        final CategoryContentActivity page = Robolectric.buildActivity(CategoryContentActivity.class, intent).setup().get();
        // The category's 3 timeline items, then, as the timeline has ended, its 7 search items.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedOf(page).getCount() >= 10;
            }
        });
        assertEquals("租房", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.back).getVisibility());
        // The category page has one header, where main has two, so it shows no grid.
        assertEquals(1, ((ListView) page.findViewById(R.id.listview)).getHeaderViewsCount());
        FeedAdapter adapter = feedOf(page);
        // Indexes 0 to 2 are the timeline items and 3 onward the search items, in the order the
        // comment above describes.
        for (int i = 0; i < 3; i++) {
            assertEquals("租房", ((ItemInfo) adapter.getItem(i)).category);
        }
        for (int i = 3; i < adapter.getCount(); i++) {
            assertTrue(((ItemInfo) adapter.getItem(i)).name.startsWith("租房小店"));
        }

        // The category page must start finishing after the drag.
        swipeRight(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void mainScreenHasNoSwipeBack() throws Exception {
        givenGuid();
        MainActivity main = startMain(10);
        swipeRight(main);
        // The same drag leaves main running.
        assertTrue(!main.isFinishing());
    }

    private static void swipeRight(BaseActivity activity) {
        // The first child of the content frame is the activity's root view. The events go there so
        // that any swipe handling around it receives them.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down at x 10, moves to 150 and 250 with y drifting by at most 3, up at 300: a 290-pixel
        // drag to the right over 30 ms.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 302, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 303, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 300, 303, 0));
    }
}

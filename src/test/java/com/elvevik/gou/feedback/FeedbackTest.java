/*
 * Drives the feedback screens against the server from AppTestCase, giving each test a fresh device
 * id in the fb_standin preferences. Each test acts through the activity's views and then checks
 * two things: the conversation list, and the server's record, which it reads by POSTing to
 * /feedback/dev. waitUntil polls until a condition that depends on the background sync holds. The
 * row helpers ask the list's adapter for views directly, at index + 1, because position 0 is the
 * header.
 */
package com.elvevik.gou.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvevik.friends.AppTestCase;
import com.elvevik.friends.MainActivity;
import com.elvevik.friends.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FeedbackTest extends AppTestCase {

    /**
     * A new random id in each test keeps one test's replies and contact out of another's
     * conversation.
     */
    private String device;

    /** A device of its own on the server, which outlives each test. */
    @Before
    public void newDevice() {
        device = UUID.randomUUID().toString();
        // commit writes synchronously, so the id is stored before any activity is built.
        app.getSharedPreferences("fb_standin", Context.MODE_PRIVATE).edit().putString("device", device).commit();
    }

    @Test
    public void typedReplyReachesServerAndShowsOnRight() throws Exception {
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // Surrounding spaces are sent on purpose; both the server and the row must end up with the
        // trimmed text.
        send(activity, "  the list is slow  ");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // dev(null) adds nothing and only reads this device's state from the server.
                return dev(null).getJSONArray("replies").length() == 1;
            }
        });
        assertEquals("the list is slow", dev(null).getJSONArray("replies").getJSONObject(0).getString("text"));
        View row = row(activity, 0);
        assertEquals("the list is slow", content(row).getText().toString());
        // getRules holds 0 for an unset verb and a nonzero value for a set one, so a nonzero
        // ALIGN_PARENT_RIGHT puts the user's own reply on the right.
        assertNotEquals(0, rules(row)[RelativeLayout.ALIGN_PARENT_RIGHT]);
        String date = ((TextView) row.findViewById(R.id.umeng_fb_reply_date)).getText().toString();
        // Passing date as the message shows the actual text if the pattern fails.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void developerReplyShowsOnLeftAfterSync() throws Exception {
        // The reply exists on the server before the activity opens, so only the sync done on
        // opening can bring it into the list.
        dev("fixed in the next version");
        final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A count of 2 means the header plus the one developer reply.
                return list(activity).getAdapter().getCount() == 2;
            }
        });
        View row = row(activity, 0);
        assertEquals("fixed in the next version", content(row).getText().toString());
        assertNotEquals(0, rules(row)[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void savedContactShowsWhenReopenedAndReachesServerWithTheSync() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mlg_umeng_fb_contact_info)).setText("qq 10001");
        activity.findViewById(R.id.mlg_umeng_fb_save).performClick();
        assertTrue(activity.isFinishing());
        // A new instance shows the contact only if saving stored it, since the old views are gone.
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("qq 10001", ((EditText) activity.findViewById(R.id.mlg_umeng_fb_contact_info)).getText().toString());

        // The activity is not used; opening it only starts the sync that uploads the saved
        // contact.
        Robolectric.buildActivity(ConversationActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dev(null).has("contact");
            }
        });
        // The server keeps the uploaded contact under "plain".
        assertEquals("qq 10001", dev(null).getJSONObject("contact").getString("plain"));
    }

    @Test
    public void newDeveloperReplyAtMainStartTellsTheUser() throws Exception {
        dev("we answered you");
        // Only the main screen is started here, so the new reply must be found at main start and
        // shown as a toast containing its text.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.contains("we answered you");
            }
        });
    }

    @Test
    public void blankReplyIsNotSent() {
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        send(activity, "   ");
        // Text that is blank after trimming is refused with this toast.
        assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // After queued work runs the count is still 1, the header alone, so nothing was added.
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    private static void send(ConversationActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.mlg_umeng_fb_reply_content)).setText(text);
        activity.findViewById(R.id.mlg_umeng_fb_send).performClick();
    }

    private static ListView list(ConversationActivity activity) {
        return (ListView) activity.findViewById(R.id.mlg_umeng_fb_reply_list);
    }

    /** The row of the reply at index, below the list's header. */
    private static View row(ConversationActivity activity, int index) {
        ListView list = list(activity);
        // A null convertView makes the adapter build a fresh row; index + 1 skips the header,
        // because a ListView with headers counts them in its adapter.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static TextView content(View row) {
        return (TextView) row.findViewById(R.id.umeng_fb_reply_content);
    }

    private static int[] rules(View row) {
        return ((RelativeLayout.LayoutParams) content(row).getLayoutParams()).getRules();
    }

    /** The developers' side of the server: adds a developer reply (text not null); answers this device's conversation and contact. */
    private JSONObject dev(String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/feedback/dev").openConnection();
        connection.setDoOutput(true);
        // Without text the body is only the device, which makes the call a pure read.
        String body = "device=" + device + (text == null ? "" : "&text=" + URLEncoder.encode(text, "UTF-8"));
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // The "\\A" delimiter makes next return the whole response as one token, which is parsed
        // as a single JSON object.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}

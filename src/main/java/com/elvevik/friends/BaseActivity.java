/*
 * Common base for the app's screens. It wraps every layout passed to setContentView(int) in a
 * BackGestureView so that a swipe can finish the screen, and it listens for the app-wide exit
 * broadcast while alive. Request replies arrive through an ActivityHandler that calls
 * handleResult, handleData and handlePath, which subclasses override along with the
 * GestureCallback methods. Each pause releases image memory and empties the bottom overlay
 * container.
 */
package com.elvevik.friends;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elvevik.fenvolin.application.ElveVikApplication;
import com.elvevik.fenvolin.request.RequestError;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;
import com.elvevik.fenvolin.image.ImageCacheManager;
import com.elvevik.fenvolin.image.ImageLoader;
import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;
import com.elvevik.fenvolin.util.StatusBarHelper;

public abstract class BaseActivity extends FragmentActivity implements GestureCallback {

    protected static final Logger logger = LoggerFactory.getLogger("elvevik");

    /**
     * Count of instances between onCreate and onDestroy, shared across all subclasses.
     */
    private static int activeCount = 0;

    protected LayoutInflater inflater = null;
    protected Resources resources = null;

    /**
     * Overlay laid over the bottom of the content by setContentView(int); it is null until then,
     * which clearContent tolerates.
     */
    private ViewGroup contentContainer;
    private boolean started = false;

    private String currentPath;

    private String lastPath;

    /**
     * Requests carry messages obtained from this handler, so replies return through the activity's
     * message loop and stop once the activity finishes.
     */
    protected Handler handler = new ActivityHandler(this);

    protected View.OnClickListener backClickListener = new BackClickListener(this);

    /**
     * Registered in onCreate and unregistered in onDestroy with the local broadcast manager.
     */
    private BroadcastReceiver exitReceiver = new ExitReceiver(this);

    private void clearContent() {
        if (this.contentContainer != null) {
            this.contentContainer.removeAllViews();
        }
    }

    @Override
    public void onBackSwipe() {
        finish();
    }

    protected void handleResult(int what, RequestError error) {

    }

    protected void handleData(int what, Object data) {

    }

    /**
     * Empty or null paths are ignored, so a reply without a path keeps the previous current path.
     */
    protected void handlePath(int what, String path) {
        if (!TextUtils.isEmpty(path)) {
            this.setCurrentPath(path);
            logger.debug("receive path\uff1a" + path + " " + getClass().toString());
        }
    }

    @Override
    public boolean canSwipeForward(MotionEvent ev) {

        return false;
    }

    @Override
    public void onForwardSwipe() {
    }

    /**
     * Every screen may be swiped back by default; subclasses narrow this.
     */
    @Override
    public boolean canSwipeBack(MotionEvent ev) {
        return true;
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch resets the shared idle counter before normal dispatch.
        AppContext.idleCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        return AppContext.getBroadcastManager();
    }

    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which subclasses call after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hardware volume keys adjust media volume on these screens.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.inflater = LayoutInflater.from(this);
        this.resources = this.getResources();
        // LocalBroadcast

        IntentFilter exitIntent = new IntentFilter();
        exitIntent.addAction(ElveVikApplication.ACTION_EXIT_APP);
        exitIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the exit action in the default category reaches exitReceiver, and the receiver
        // checks the action again.
        getLocalBroadcastManager().registerReceiver(this.exitReceiver, exitIntent);

        // A screen opened with a lastPath extra remembers it; an absent or empty extra leaves
        // lastPath null.
        String lastPath = getIntent().getStringExtra("lastPath");
        if (!TextUtils.isEmpty(lastPath)) {
            this.setLastPath(lastPath);
        }
        BaseActivity.activeCount++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLocalBroadcastManager().unregisterReceiver(this.exitReceiver);
        // Cancels image loads still queued for this activity.
        ImageLoader.cancelQueuedLoads(this);
        BaseActivity.activeCount--;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause clears the memory caches and calls flushAll, then empties the overlay, so
        // views added to it do not survive a return to the screen.
        ImageCacheManager.clearMemoryCaches();
        ImageCacheManager.flushAll();
        clearContent();
    }

    @Override
    protected void onStart() {
        this.started = true;
        super.onStart();
        StatusBarHelper.apply(getWindow().getDecorView());
        // An analytics session is opened on every start and closed in onStop, so sessions pair
        // with visibility.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's layout params, which are replaced with
        // MATCH_PARENT below; the layout root must be a ViewGroup or the cast fails.
        ViewGroup innerView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
        BackGestureView contentView = new BackGestureView(this);
        contentView.addView(innerView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.contentContainer = new RelativeLayout(this);
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The overlay fills the width, wraps its height and is pinned to the bottom; it is added
        // after the content, so it draws on top.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        contentView.addView(this.contentContainer, lp);
        // Without a listener, BackGestureView never intercepts, so screens that disable gestures
        // get plain touch handling.
        if (isGestureEnabled()) {
            contentView.setListener(this);
        }
        // Calls the View overload, not this method, so there is no recursion.
        setContentView(contentView);
    }

}

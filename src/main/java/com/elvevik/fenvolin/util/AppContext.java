/*
 * Holds the Application in static fields once setApplication has run and offers static helpers
 * around it: main-thread posting, screen size, network type, device identifiers, build info and
 * the config request. setApplication must come before post, postDelayed, refreshConfig and the
 * other helpers that use application or mainHandler, or they meet null. The identifier getters
 * catch every exception and return an empty string instead.
 */
package com.elvevik.fenvolin.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvevik.fenvolin.application.ElveVikApplication;
import com.elvevik.fenvolin.http.NetUtils;
import com.elvevik.fenvolin.request.ConfigRequest;
import com.elvevik.gou.appinfo.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The application context and the app-wide helpers the screens, requests and caches share.
 */
public class AppContext {

    /**
     * Reset on every touch of a BaseActivity.
     */
    public static int idleCount = 0;

    private static Application application;
    private static Handler mainHandler;

    public static void setApplication(Application app) {
        application = app;
        // Created here rather than in a static initialiser, so the handler exists only after
        // setApplication.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        // Returns null until setApplication has been called.
        return application;
    }

    public static int getScreenWidth(Context context) {
        // Pixels for the current orientation, read from the given context's resources on each
        // call.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The manager ElveVikApplication.exitApp sends the exit broadcast on.
     */
    public static LocalBroadcastManager getBroadcastManager() {
        return ElveVikApplication.getLocalBroadcastManager();
    }

    public static void post(Runnable runnable) {
        // Throws NullPointerException if setApplication has not run yet, since mainHandler is null
        // until then.
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Asks for the config again with the stored guid.
     */
    public static void refreshConfig() {
        Map<String, String> params = new HashMap<String, String>();
        // The guid is fetched again on every call.
        params.put("guid", FileStorage.getGuid(application));
        new ConfigRequest(application, params).execute();
    }

    public static void onMainCreated(Activity activity) {
        // Starts the idle count afresh when the main screen is created.
        idleCount = 0;
    }

    /**
     * Back on the main screen leaves the app: every open screen finishes.
     */
    public static void onMainBackPressed(Activity activity) {
        ElveVikApplication.exitApp();
    }

    public static boolean isWifi() {
        // True only when NetUtils reports type code 0; CachedImageLoadTask reads it once per
        // finished lookup to decide on a reload.
        return NetUtils.getNetworkTypeCode() == 0;
    }

    /**
     * On wifi a stale cached image is loaded again.
     */
    public static boolean isFreshCacheRequired() {
        return isWifi();
    }

    public static void handleFeedbackReply(String reply) {
        // Toast.makeText needs a thread with a Looper, so this is meant to be called from the main
        // thread.
        Toast.makeText(application, "开发者回复：" + reply, Toast.LENGTH_LONG).show();
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, such as a missing permission or a null service, becomes an empty string
            // here; the platform call itself may still return null.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // getDeviceId requires the phone-state permission; without it the SecurityException
            // ends in the empty string.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBuildNumber() {
        // Uses the stored application, so it needs setApplication first, unlike getVersionName,
        // which takes a context.
        return AppInfo.getVersionCode(application);
    }

    public static String getChannel() {
        return AppInfo.getChannel();
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }
}

/*
 * Application that records itself in AppContext on creation and offers an app-wide exit signal.
 * exitApp sends a local broadcast with ACTION_EXIT_APP through a LocalBroadcastManager that is
 * created on first use, and getLocalBroadcastManager returns that same manager. Both read
 * AppContext.getContext, so onCreate or setApplication must have run first.
 */
package com.elvevik.fenvolin.application;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvevik.fenvolin.log.Logger;
import com.elvevik.fenvolin.log.LoggerFactory;
import com.elvevik.fenvolin.util.AppContext;

/**
 * Title: ElveVikApplicatin描述:关于程序退出接口,设置Application的Context
 */
public class ElveVikApplication extends CrashApplication {
    private static Logger logger = LoggerFactory.getLogger();
    public static final String ACTION_EXIT_APP = "com.elvevik.fenvolin.exit_app";
    private static LocalBroadcastManager mLocalBroadcatManager;

    public static void exitApp() {
        if (mLocalBroadcatManager == null) {
            mLocalBroadcatManager = LocalBroadcastManager.getInstance(AppContext.getContext());
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_EXIT_APP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        mLocalBroadcatManager.sendBroadcast(intent);
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcatManager == null) {
            mLocalBroadcatManager = LocalBroadcastManager.getInstance(AppContext.getContext());
        }
        return mLocalBroadcatManager;
    }

    /**
     * Lets another Application be registered in AppContext in place of this one and logs the
     * switch at debug level.
     */
    public static void setApplication(Application application) {
        AppContext.setApplication(application);
        logger.debug("init elvevik application");
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the crash handler is installed before AppContext is set.
        super.onCreate();
        AppContext.setApplication(this);
    }
}

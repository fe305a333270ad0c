/*
 * Base Application that installs the crash handler when the application is created.
 */
package com.elvevik.fenvolin.application;

import android.app.Application;

public class CrashApplication extends Application {
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = new CrashHandler();
		crashHandler.install();
	}
}

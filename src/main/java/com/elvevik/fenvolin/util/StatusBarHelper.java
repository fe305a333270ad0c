/*
 * Sets the decor view's system UI visibility to the plain visible state.
 */
package com.elvevik.fenvolin.util;

import android.view.View;

/**
 * The app's screens keep the status bar shown; only the splash is full screen.
 */
public class StatusBarHelper {

    public static void apply(View decorView) {
        // Setting this value replaces every earlier flag, so full-screen or hide-navigation flags
        // are cleared as well.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}

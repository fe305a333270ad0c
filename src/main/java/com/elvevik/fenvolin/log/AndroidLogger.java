/*
 * Sends messages to logcat under the fixed tag, each prefixed with "[prefix]". Every method stays
 * silent while LoggerFactory.debugEnabled is false.
 */
package com.elvevik.fenvolin.log;

import android.util.Log;

/**
 * 输出到控制台
 */
final class AndroidLogger implements Logger {
    private String tag;
    private String prefix;

    public AndroidLogger(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
    }

    /**
     * This logger holds nothing, so there is nothing to free.
     */
    public void release() {

    }
    
    @Override
    public void verbose(String eventName) {
        if (LoggerFactory.debugEnabled) {
            // With prefix "net" and message "timeout", logcat shows "[net]timeout".
            Log.v(tag, "[" + prefix + "]" + eventName);
        }
    }

    @Override
    public void error(String eventName, Throwable throwable) {
        if (LoggerFactory.debugEnabled) {
            // Log.e adds the throwable's stack trace after the message; errorMessage below logs at
            // the same level without one.
            Log.e(tag, "[" + prefix + "]" + eventName, throwable);
        }
    }

    @Override
    public void debug(String eventName) {
        if (LoggerFactory.debugEnabled) {
            Log.d(tag, "[" + prefix + "]" + eventName);
        }
    }

    @Override
    public void info(String eventName) {
        if (LoggerFactory.debugEnabled) {
            Log.i(tag, "[" + prefix + "]" + eventName);
        }
    }

    @Override
    public void errorMessage(String eventName) {
        if (LoggerFactory.debugEnabled) {
            Log.e(tag, "[" + prefix + "]" + eventName);
        }
    }
}

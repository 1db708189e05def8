package com.android.common;

import android.util.Log;

/**
 * The library's log: every line goes to android.util.Log under one tag.
 */
public class SdkLog {
    static final String TAG = "AndroidSdk";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // The tag only becomes a prefix. Every line goes under TAG, so one log filter catches them
        // all.
        Log.i(TAG, tag + ": " + msg);
    }

    public static boolean debug() {
        // False unless the TAG's level is lowered to DEBUG, because Log.isLoggable defaults to
        // INFO.
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}

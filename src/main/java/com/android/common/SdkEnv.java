package com.android.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The library's start: the app calls init with its current activity before anything else.
 */
public class SdkEnv {
    private static Activity activity;
    private static SdkEnv env;
    public final String packageName;

    private SdkEnv(String packageName) {
        this.packageName = packageName;
    }

    /**
     * A later call replaces both fields. The activity stays held statically until then.
     */
    public static void init(Activity current) {
        activity = current;
        env = new SdkEnv(current.getPackageName());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static SdkEnv env() {
        return env;
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUUID() {
        // Requires init first, since activity is null before that. synchronized so two first calls
        // cannot store two different ids.
        SharedPreferences prefs = activity.getSharedPreferences("sdk_env", Activity.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static void post(Runnable runnable) {
        // Runnables posted here run on the main looper in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

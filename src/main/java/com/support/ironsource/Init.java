/*
 * Passes the host activity's resume and pause on to the ironsource library by hand. onResume first
 * stores the activity in sdk.i_2. Each method then logs its call through e_3 and passes the
 * activity to three single members and to every value of four member maps, skipping any member
 * that is null. The two methods mirror each other, except that d_3 gets b on resume and a on
 * pause, the reverse of b_3 and c_3. Any Throwable is caught and handed to e_3, so one failure
 * skips the remaining calls without reaching the caller.
 */
package com.support.ironsource;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.ironsource.c.af;
import com.ironsource.c.ai;
import com.ironsource.c.d.c;
import com.ironsource.c.m;
import com.ironsource.c.n;
import com.ironsource.c.o;
import com.ironsource.c.p;
import com.ironsource.c.z;

import java.util.Iterator;

public class Init {

    /**
     * init has no body, so calling it has no effect.
     */
    public static void init(Context context) {
    }

    public static boolean support() {
        // This reports true on API level 15 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static void onResume(Activity activity) {
        z sdk = z.a();

        try {
            // The activity is stored before anything else, including the log call, so it is set
            // even if a later step throws.
            sdk.i_2 = activity;
            sdk.e_3.a(c.a_2.API, "onResume()", 1);
            if (sdk.b_3 != null) {
                sdk.b_3.a(activity);
            }

            if (sdk.c_3 != null) {
                sdk.c_3.a(activity);
            }

            if (sdk.d_3 != null) {
                sdk.d_3.b(activity);
            }

            if (sdk.n != null) {
                // The values are cast one by one, and a value of another type throws, which the
                // catch below records.
                Iterator iterator = sdk.n.a.values().iterator();

                while(iterator.hasNext()) {
                    ai item = (ai)iterator.next();
                    item.a(activity);
                }
            }

            if (sdk.o_2 != null) {
                Iterator iterator = sdk.o_2.b.values().iterator();

                while(iterator.hasNext()) {
                    af item = (af)iterator.next();
                    item.a(activity);
                }
            }

            if (sdk.p != null) {
                m manager = sdk.p;
                // The last two maps are walked only for a non-null activity, while the earlier
                // members receive the activity as given, even when it is null.
                if (activity != null) {
                    Iterator iterator = manager.a.values().iterator();

                    while(iterator.hasNext()) {
                        n item = (n)iterator.next();
                        item.a(activity);
                    }
                }
            }

            if (sdk.q != null) {
                o manager = sdk.q;
                if (activity != null) {
                    Iterator iterator = manager.a.values().iterator();

                    while(iterator.hasNext()) {
                        p item = (p)iterator.next();
                        item.a(activity);
                    }
                }
            }
        } catch (Throwable e) {
            // The caught Throwable is logged under the same "onResume()" label as the call itself.
            sdk.e_3.a(c.a_2.API, "onResume()", e);
        }

    }

    /**
     * Unlike onResume, this leaves i_2 as it was.
     */
    public static void onPause(Activity activity) {
        z sdk = z.a();

        try {
            sdk.e_3.a(c.a_2.API, "onPause()", 1);
            if (sdk.b_3 != null) {
                sdk.b_3.b(activity);
            }

            if (sdk.c_3 != null) {
                sdk.c_3.b(activity);
            }

            if (sdk.d_3 != null) {
                // Here d_3 gets a, where onResume called b, the reverse of b_3 and c_3.
                sdk.d_3.a(activity);
            }

            if (sdk.n != null) {
                Iterator iterator = sdk.n.a.values().iterator();

                while(iterator.hasNext()) {
                    ai item = (ai)iterator.next();
                    item.b(activity);
                }
            }

            if (sdk.o_2 != null) {
                Iterator iterator = sdk.o_2.b.values().iterator();

                while(iterator.hasNext()) {
                    af item = (af)iterator.next();
                    item.b(activity);
                }
            }

            if (sdk.p != null) {
                m manager = sdk.p;
                // As in onResume, only these two maps are skipped for a null activity.
                if (activity != null) {
                    Iterator iterator = manager.a.values().iterator();

                    while(iterator.hasNext()) {
                        n item = (n)iterator.next();
                        item.b(activity);
                    }
                }
            }

            if (sdk.q != null) {
                o manager = sdk.q;
                if (activity != null) {
                    Iterator iterator = manager.a.values().iterator();

                    while(iterator.hasNext()) {
                        p item = (p)iterator.next();
                        item.b(activity);
                    }
                }
            }
        } catch (Throwable e) {
            // The caught Throwable is logged under the "onPause()" label.
            sdk.e_3.a(c.a_2.API, "onPause()", e);
        }

    }
}

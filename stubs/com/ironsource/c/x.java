/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * its public entry: init and the ad listeners. */
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.f.g;
import com.ironsource.c.f.h;

public class x {
    public enum a_2 {INTERSTITIAL, REWARDED_VIDEO}

    public static void a(Activity activity, String appKey, a_2 adUnit) {
        z.a().i_2 = activity;
        z.a().appKeys.put(adUnit, appKey);
    }

    public static void a(g listener) {
        z.a().interstitialListener = listener;
    }

    public static void a(h listener) {
        z.a().rewardedListener = listener;
    }
}

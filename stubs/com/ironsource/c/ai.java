/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * an ad manager, which keeps the activity it was resumed (a) or paused (b) with. */
package com.ironsource.c;

import android.app.Activity;

public class ai {
    public Activity resumed;
    public Activity paused;

    public void a(Activity activity) {
        resumed = activity;
    }

    public void b(Activity activity) {
        paused = activity;
    }
}

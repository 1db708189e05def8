/*
 * Robolectric tests of this package's Full and Video ads, each built by Example.ad with an appKey
 * in its extras JSON, and of Init's onResume and onPause. The ad tests check a listener's whole
 * callback list. They also check that two Fulls loaded side by side report only to their own
 * listeners. The last test fills the object from z.a() with four ai instances and checks which
 * objects saw each lifecycle call.
 */
package com.support.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.common.SdkEnv;
import com.ironsource.c.af;
import com.ironsource.c.ai;
import com.ironsource.c.n;
import com.ironsource.c.p;
import com.ironsource.c.z;
import com.support.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest {
    private Activity activity;
    private final Example.Events events = new Example.Events();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
        // each test starts as a new process would: Full's first load initializes the SDK with its key
        Field initialized = Full.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private Full full(String unitId, String appKey) throws Exception {
        // The key goes into the JSON as given, so an empty key gives {"appKey":""}.
        return (Full) Example.ad(new Full(), activity, unitId, "{\"appKey\":\"" + appKey + "\"}");
    }

    @Test
    public void fullWithEmptyAppKeyFailsToLoad() throws Exception {
        full("empty", "").loadAd(events, false);
        assertEquals(Arrays.asList("load failed " + Full.class.getName()), events.list);
    }

    @Test
    public void fullLoadsShowsAndIsSpent() throws Exception {
            Full ad = full("main", "key");
        ad.loadAd(events, false);
        assertTrue(ad.isAdReady());
        ad.showAd(events);
        assertFalse(ad.isAdReady());
        assertEquals(Arrays.asList("loaded " + Full.class.getName(), "shown", "closed"), events.list);
    }

    @Test
    public void bridgeRoutesEventsByInstanceId() throws Exception {
        Example.Events other = new Example.Events();
        Full first = full("first", "key");
        Full second = full("second", "key");
        first.loadAd(events, false);
        second.loadAd(other, false);
        second.showAd(other);
        // Only second was shown, so first's listener heard just its load and first stays ready: a
        // show reaches only its own ad's listener and does not spend the other.
        assertEquals(Arrays.asList("loaded " + Full.class.getName()), events.list);
        assertEquals(Arrays.asList("loaded " + Full.class.getName(), "shown", "closed"), other.list);
        assertTrue(first.isAdReady());
    }

    @Test
    public void videoLoadsShowsAndRewards() throws Exception {
        Video video = (Video) Example.ad(new Video(), activity, "video", "{\"appKey\":\"key\"}");
        video.loadAd(events, false);
        assertTrue(video.isAdReady());
        video.showAd(events);
        // The reward callback comes between shown and closed; here it carries false.
        assertEquals(Arrays.asList("loaded " + Video.class.getName(), "shown", "reward false", "closed"), events.list);
    }

    @Test
    public void lifecycleReachesEveryManager() {
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The test relies on z.a() giving the object that Init's calls reach, since its fields are
        // read after those calls.
        z sdk = z.a();
        ai[] items = {new ai(), new af(), new n(), new p()};
        sdk.n.a.put("i", items[0]);
        sdk.o_2.b.put("i", items[1]);
        sdk.p.a.put("i", items[2]);
        sdk.q.a.put("i", items[3]);
        // onResume and onPause get different activities, so each assertion shows which call
        // reached an object.
        Init.onResume(activity);
        Init.onPause(next);
        assertSame(activity, sdk.i_2);
        for (ai manager : new ai[]{sdk.b_3, sdk.c_3, items[0], items[1], items[2], items[3]}) {
            assertSame(activity, manager.resumed);
            assertSame(next, manager.paused);
        }
        // Unlike the six objects above, d_3 is expected to hold the two activities the other way
        // round.
        assertSame(activity, sdk.d_3.paused);
        assertSame(next, sdk.d_3.resumed);
        // A null resume is expected to reach the item in sdk.n.a, while the items in sdk.p.a and
        // sdk.q.a keep the earlier activity.
        Init.onResume(null);
        assertNull(items[0].resumed);
        assertSame(activity, items[2].resumed);
        assertSame(activity, items[3].resumed);
    }
}

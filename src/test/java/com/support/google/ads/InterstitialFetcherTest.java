/*
 * Robolectric tests of InterstitialFetcher working on an ad registered in AdRegistry under a
 * placement. The fetcher works off the main thread, so the tests only know which pass it is in
 * from its log lines under InterstitialFetcher.TAG. They poll for those lines with short sleeps,
 * then idle the main looper so posted work runs. One test has it load, show and remove a
 * registered Full; the other gives it a Full that is already loaded, which it must leave ready and
 * unshown.
 */
package com.support.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.common.SdkEnv;
import com.support.Example;
import com.support.applovin.Full;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialFetcherTest {
    private Activity activity;
    private final InterstitialFetcher fetcher = new InterstitialFetcher();
    private final Example.Events events = new Example.Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
    }

    /** the fetcher's log lines, which tell its passes apart */
    private boolean logged(String prefix) {
        return ShadowLog.getLogsForTag(InterstitialFetcher.TAG).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private void start(String placement) {
        fetcher.startFetching(placement);
        // Advances the main looper's clock by a second, running whatever startFetching posted to
        // it in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fetcherLoadsAndShowsTheRegisteredAd() throws Exception {
        Full full = new Full() {
            @Override
            public void showAd(AdShowListener listener) {
                events.add("shown by fetcher");
                super.showAd(listener);
            }
        };
        AdRegistry.ads.put("level_end", Example.ad(full, activity, "full", null));
        start("level_end");
        Example.until(() -> !AdRegistry.ads.containsKey("level_end"));
        assertFalse(AdRegistry.ads.containsKey("level_end"));
        // the next pass, 10 s on, finds the placement gone: no throw, no second load
        for (int i = 0; i < 1200 && !logged("Roller Fetching interstitial now. Iteration: 1"); i++) {
            // Up to 1200 sleeps of 10 ms, about 12 s, which leaves room for the pass 10 s on.
            Thread.sleep(10);
        }
        fetcher.stopFetching();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Roller Fetching interstitial now. Iteration: 1"));
        // Only the subclass's showAd adds to events, so a size of 1 means the ad was shown once
        // and not again on the second pass.
        assertEquals(1, events.list.size());
    }

    @Test
    public void readyAdStopsTheFetcherWithoutShowing() throws Exception {
        Full full = (Full) Example.ad(new Full(), activity, "full", null);
        // Loaded before the fetcher starts, so its first look finds a ready ad.
        full.loadAd(null, false);
        AdRegistry.ads.put("ready", full);
        start("ready");
        for (int i = 0; i < 500 && !logged("Got an reward ad!"); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Got an reward ad!"));
        assertTrue(full.isAdReady());
        // No Roller Fetching line at all: a ready ad ends the fetcher before any fetching pass.
        assertFalse(logged("Roller Fetching"));
    }
}

/*
 * Robolectric tests of this package's Full and Banner ads, each set up by Example.ad on a fresh
 * activity after SdkEnv.init. Example.Events records each listener callback as a string, so one
 * assert checks a whole callback order. The cases are: a Full that loads, shows and closes; a Full
 * with an empty key that fails both load and show; and a banner that loads into its view and drops
 * it on destroy.
 */
package com.support.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.support.Example;
import com.support.google.SdkConfig.AdRequest.AdRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest {
    private Activity activity;
    private final Example.Events events = new Example.Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
    }

    @Test
    public void fullLoadsShowsAndCloses() throws Exception {
        Full full = (Full) Example.ad(new Full(), activity, "full", null);
        full.loadAd(events, false);
        assertTrue(full.isAdReady());
        full.showAd(events);
        // Showing spends the interstitial, so it is not ready again until another load.
        assertFalse(full.isAdReady());
        assertEquals(Arrays.asList("loaded " + Full.class.getName(), "shown", "closed"), events.list);
    }

    @Test
    public void fullWithEmptyKeyFailsToLoad() throws Exception {
        Full full = new Full();
        AdRequestParams params = new AdRequestParams();
        params.appKey = "";
        full.setup(activity, params);
        // With the empty appKey the load fails, and the following show must report show failed
        // rather than throw.
        full.loadAd(events, false);
        full.showAd(events);
        assertEquals(Arrays.asList("load failed " + Full.class.getName(), "show failed"), events.list);
    }

    @Test
    public void bannerLoadsIntoALayout() throws Exception {
        Banner banner = (Banner) Example.ad(new Banner(), activity, "banner", null);
        banner.loadAd(events, false);
        assertTrue(banner.isAdReady());
        // the loaded ad is rendered into the banner's view
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Analytics: ad shown " + Banner.class.getName())));
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(banner.getView());
        assertSame(layout, banner.getView().getParent());
        banner.destroy();
        assertNull(banner.getView());
        // The banner tells its listener only of the load; its rendering appears in the log as an
        // Analytics ad shown line instead.
        assertEquals(Arrays.asList("loaded " + Banner.class.getName()), events.list);
    }
}

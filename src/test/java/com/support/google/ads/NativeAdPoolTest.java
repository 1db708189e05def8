/*
 * Robolectric tests of NativeAdPool, whose pools are looked up by placement. Each test makes the
 * feed pool with getOrCreate and a request that Example.nativeRequest builds from a JSON of the
 * ad's title, body and action. They follow a native ad from load into a container, through
 * obtaining, releasing and attaching views, to a list built by buildViews. A last test covers a
 * request without a title, which fails.
 */
package com.support.google.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.support.Example;
import com.support.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPoolTest {
    private Activity activity;
    private final Example.Events events = new Example.Events();
    private final AdView.AdViewOptions options = new AdView.AdViewOptions();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
    }

    @After
    public void tearDown() {
        // Pools outlive a test through find and getOrCreate, so clearing them keeps the next test
        // from getting this test's feed pool.
        NativeAdPool.clearAll();
    }

    private NativeAdPool pool(String extras) throws Exception {
        NativeAdPool pool = NativeAdPool.getOrCreate("feed");
        // A new AdConfig leaves autoRefresh false, so loads start only from loadAd.
        pool.initialize(activity, Example.nativeRequest(extras), new AdConfig());
        return pool;
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.ad_title)).getText().toString();
    }

    @Test
    public void poolLoadsBindsAndReleasesNativeAds() throws Exception {
        NativeAdPool pool = pool("{\"title\":\"Ad title\",\"body\":\"Ad body\",\"action\":\"Install\"}");
        assertSame(pool, NativeAdPool.find("feed"));
        assertFalse(pool.hasReadyAd());
        FrameLayout container = new FrameLayout(activity);
        pool.loadAd(R.layout.native_ad, container, events, options);
        assertEquals(1, container.getChildCount());
        assertEquals("Ad title", title(container));
        assertTrue(pool.hasReadyAd());
        assertEquals("Install", pool.getNativeAd().callToAction);

        View obtained = pool.obtainView(R.layout.native_ad, options);
        assertEquals("Ad body", ((TextView) obtained.findViewById(R.id.ad_body)).getText().toString());
        // The obtained view carries a click listener, like one from NativeAd.inflateView, which
        // releaseView must remove.
        assertTrue(obtained.hasOnClickListeners());
        NativeAdPool.releaseView(obtained);
        assertFalse(obtained.hasOnClickListeners());
        assertNull(obtained.getTag(67108864));

        ViewGroup own = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.native_ad, null);
        // attachView binds the ad into the caller's own layout and returns that same view instead
        // of inflating a new one.
        assertSame(own, pool.attachView(own));
        assertEquals("Ad title", title(own));

        NativeAdPool.clearAll();
        assertNull(NativeAdPool.find("feed"));
    }

    @Test
    public void buildViewsListsAdCountItemsWithinTheIds() throws Exception {
        NativeAdPool pool = pool("{\"title\":\"Ad title\"}");
        pool.loadAd(R.layout.native_ad, new FrameLayout(activity), events, options);
        ViewGroup list = (ViewGroup) pool.buildViews(100, 199, R.layout.native_ad, options, null);
        // With ids 100 to 199, the ad count limits the list to three items, numbered 100, 101 and
        // 102 as MultiAdView assigns them.
        assertEquals(3, list.getChildCount());
        assertEquals(102, list.getChildAt(2).getId());
        assertEquals("Ad title", title(list.getChildAt(2)));
        // With ids 100 to 101, the id range is the limit instead, giving two items.
        assertEquals(2, ((ViewGroup) pool.buildViews(100, 101, R.layout.native_ad, options, null)).getChildCount());
    }

    @Test
    public void adWithoutTitleFailsToLoad() throws Exception {
        NativeAdPool pool = pool("{\"body\":\"no title\"}");
        FrameLayout container = new FrameLayout(activity);
        pool.loadAd(R.layout.native_ad, container, events, options);
        // Without a title the load fails: the listener hears only native load failed, and nothing
        // is added to the container.
        assertEquals(Arrays.asList("native load failed"), events.list);
        assertEquals(0, container.getChildCount());
        // With no loaded ad, buildViews gives null rather than an empty list.
        assertNull(pool.buildViews(100, 199, R.layout.native_ad, options, null));
    }
}

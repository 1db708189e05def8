package com.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.common.SdkEnv;
import com.android.vending.billing.StandInStore;
import com.support.checkout.Payment;
import com.support.google.SdkConfig.AdRequest.AdRequestParams;
import com.support.google.SdkConfig.AdRequestSettings;
import com.support.google.SdkConfig.PaymentConfig;
import com.support.google.ads.Ad;
import com.support.google.ads.AdConfig;
import com.support.google.ads.AdRegistry;
import com.support.google.ads.AdView;
import com.support.google.ads.InterstitialFetcher;
import com.support.google.ads.NativeAdPool;
import com.support.google.payment.PaymentListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An app's part: it starts the library, then uses each feature once and prints what comes back.
 * Robolectric is the device here; the host's part (a store installed) is done by installStore.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window with
        // android.R.id.content, which the banner step below adds its view to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
        Events events = new Events();

        // The store is registered before Payment.init, so that binding the billing service reaches
        // this store.
        StandInStore store = installStore(activity);
        // 990000 micros is the 0.99 shown as "$0.99", the same unit as
        // SkuDetails.priceAmountMicros; "inapp" and "subs" are IabHelper's two item types.
        store.addProduct("coins", "inapp", "$0.99", 990000, "USD", "Coins", "100 coins");
        store.addProduct("vip", "subs", "$4.99", 4990000, "USD", "VIP", "A month of VIP");
        Payment payment = new Payment();
        // The null verify url is handed straight into the payment config; bills "1" and "2" come
        // from paymentConfig.
        payment.init(activity, paymentConfig(store.publicKey(), null), events);
        // Setup ends in the service connection's callback, after the bind, so the looper is run
        // until Payment reports it is ready.
        until(payment::isReady);
        // Bill 1 is "coins", sold in-app, so this should open the store's purchase screen for a
        // result.
        payment.pay(1, events);
        // Robolectric records activities started for a result instead of showing them, so a
        // non-null next started activity means the purchase screen was launched.
        System.out.println("purchase screen opened: " + (shadowOf(activity).getNextStartedActivityForResult() != null));
        // Delivers a cancel as the purchase screen would; IabHelper.handleActivityResult only ends
        // the flow when the code matches the request code the purchase was launched with.
        payment.onActivityResult(44975, Activity.RESULT_CANCELED, null);

        // The ironsource ads take their app key from the extras JSON; applovin uses the key and
        // zone that ad sets on every params.
        Ad ironFull = ad(new com.support.ironsource.Full(), activity, "ironsource", "{\"appKey\":\"key\"}");
        ironFull.loadAd(events, false);
        ((com.support.google.ads.InterstitialAd) ironFull).showAd(events);
        Ad ironVideo = ad(new com.support.ironsource.Video(), activity, "ironsource", "{\"appKey\":\"key\"}");
        ironVideo.loadAd(events, false);
        ((com.support.google.ads.InterstitialAd) ironVideo).showAd(events);

        // applovin ads get no extras, so ad leaves params.extras null; the cast gives the concrete
        // class, whose showAd is called directly.
        com.support.applovin.Full lovinFull = (com.support.applovin.Full) ad(new com.support.applovin.Full(), activity, "applovin", null);
        lovinFull.loadAd(events, false);
        lovinFull.showAd(events);
        // The banner is loaded first and its view is then attached to the activity's content view.
        com.support.applovin.Banner banner = (com.support.applovin.Banner) ad(new com.support.applovin.Banner(), activity, "applovin", null);
        banner.loadAd(events, false);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());

        // AdRegistry.ads is a shared static map by name, and the fetcher is started with the key
        // "level_end" that this ad is stored under.
        AdRegistry.ads.put("level_end", ad(new com.support.applovin.Full(), activity, "applovin", null));
        new InterstitialFetcher().startFetching("level_end");
        // Advances the main looper's clock by one second, so delayed tasks the fetcher posted can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The entry's removal from the registry is read as the fetcher having taken and shown the
        // ad, which the next line prints.
        until(() -> !AdRegistry.ads.containsKey("level_end"));
        System.out.println("fetcher showed level_end: " + !AdRegistry.ads.containsKey("level_end"));

        // Pools are looked up by name, and clearAll at the end resets them, so no pool outlives
        // this run.
        NativeAdPool pool = NativeAdPool.getOrCreate("feed");
        // nativeRequest builds two "standin" entries whose extras give the ad's title, body and
        // action text.
        pool.initialize(activity, nativeRequest("{\"title\":\"Ad title\",\"body\":\"Ad body\",\"action\":\"Install\"}"), new AdConfig());
        FrameLayout container = new FrameLayout(activity);
        pool.loadAd(R.layout.native_ad, container, events, new AdView.AdViewOptions());
        // The container's child count shows whether a native view was inflated and added.
        System.out.println("native ad bound: " + container.getChildCount() + " view");
        NativeAdPool.clearAll();
    }

    /** The host's part: the device has the store, and binding its billing service hands over the store. */
    public static StandInStore installStore(Activity activity) throws Exception {
        StandInStore store = new StandInStore(activity);
        // The action and package must match the intent the billing code binds with, or neither the
        // resolve entry nor the bound service below is found.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // Makes queries for the bind intent resolve to the store's service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        // From here on, binding this intent hands the store to the connection's onServiceConnected
        // as its binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** Bill 1 sells "coins" in-app, bill 2 "vip" by subscription. */
    public static PaymentConfig paymentConfig(String publicKey, String verifyUrl) {
        PaymentConfig config = new PaymentConfig();
        config.publicKey = publicKey;
        config.verifyUrl = verifyUrl;
        // Bills are keyed by their id as a string, so pay(1) picks the "1" entry, "coins"; inApp
        // false makes "vip" a subscription.
        config.bills.put("1", bill("coins", true));
        config.bills.put("2", bill("vip", false));
        return config;
    }

    private static PaymentConfig.Bill bill(String sku, boolean inApp) {
        PaymentConfig.Bill bill = new PaymentConfig.Bill();
        bill.sku = sku;
        bill.inApp = inApp;
        bill.price = 0.99f;
        return bill;
    }

    /** An ad set up as the app's config would: a unit id, the applovin key and zone, and extras. */
    public static Ad ad(Ad ad, Activity activity, String unitId, String extras) throws Exception {
        AdRequestParams params = new AdRequestParams();
        params.unitId = unitId;
        params.appKey = "key";
        params.zoneId = "zone";
        // A null extras string stays null instead of becoming an empty JSON object.
        params.extras = extras == null ? null : new JSONObject(extras);
        ad.setup(activity, params);
        return ad;
    }

    /** Two "standin" native ads with these extras, three to a list. */
    public static AdRequestSettings nativeRequest(String extras) throws Exception {
        AdRequestSettings request = new AdRequestSettings();
        // adCount is set apart from the number of params: three are asked for while only two
        // entries are added.
        request.adCount = 3;
        for (int i = 0; i < 2; i++) {
            AdRequestParams params = new AdRequestParams();
            params.provider = "standin";
            // The loop gives the unit ids "native0" and "native1"; each entry gets its own parsed
            // copy of the extras.
            params.unitId = "native" + i;
            params.extras = new JSONObject(extras);
            request.params.add(params);
        }
        return request;
    }

    /** Runs the main looper until done, for at most five seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of about 10 ms each, roughly five seconds; it returns quietly when
        // time runs out, so callers print the state instead of failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idle() runs every task queued on the main looper, including callbacks that
            // background threads posted through SdkEnv.post.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads, such as network or inventory queries, time to
            // finish and post their answers.
            Thread.sleep(10);
        }
    }

    /** Prints and keeps what the library reports. */
    public static class Events implements PaymentListener, Ad.AdLoadListener, Ad.AdShowListener, AdView.AdViewListener {
        /**
         * Events are kept in order of arrival; the list is public so the run can inspect them.
         */
        public final List<String> list = new ArrayList<>();

        public void add(String event) {
            list.add(event);
            System.out.println(event);
        }

        public void onPaymentSystemValid() { add("payment valid"); }
        public void onPaymentSystemError(int code, String message) { add("payment error " + code); }
        public void onReceiveBillPrices(String pricesJson) { add("prices " + pricesJson); }
        public void onPaymentSuccess(int billId) { add("success " + billId); }
        public void onPaymentFail(int billId) { add("fail " + billId); }
        public void onPaymentCanceled(int billId) { add("canceled " + billId); }
        public void onPaymentConfirmFail(int billId) { add("confirm fail " + billId); }
        public void onAdLoadSuccess(Ad ad) { add("loaded " + ad.getClass().getName()); }
        public void onAdLoadFails(Ad ad) { add("load failed " + ad.getClass().getName()); }
        public void onAdShow() { add("shown"); }
        public void onAdShowFails() { add("show failed"); }
        public void onAdClicked() { add("clicked"); }
        public void onAdClosed() { add("closed"); }
        public void onAdReward(boolean rewarded) { add("reward " + rewarded); }
        public void onNativeAdLoadFails() { add("native load failed"); }
    }
}

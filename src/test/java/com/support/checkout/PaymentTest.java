/*
 * Robolectric tests of Payment against the StandInStore that Example.installStore sets up. In it,
 * coins is an inapp product and vip a subscription, which the prices JSON lists as bills 1 and 2.
 * Purchases are driven by hand: open pays and returns the request code of the purchase screen
 * Robolectric recorded, finishPurchase plays the store's part, and onActivityResult hands its
 * intent to Payment. After init the event list starts with payment valid and the prices, as the
 * first test asserts, so the first purchase result sits at index 2.
 */
package com.support.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.common.SdkEnv;
import com.android.vending.billing.StandInStore;
import com.sun.net.httpserver.HttpServer;

import com.support.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity activity;
    private StandInStore store;
    private final Example.Events events = new Example.Events();
    private final Payment payment = new Payment();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
    }

    private void init(String verifyUrl) throws Exception {
        store = Example.installStore(activity);
        store.addProduct("coins", "inapp", "$0.99", 990000, "USD", "Coins", "100 coins");
        store.addProduct("vip", "subs", "$4.99", 4990000, "USD", "VIP", "A month of VIP");
        payment.init(activity, Example.paymentConfig(store.publicKey(), verifyUrl), events);
        // Setup can finish after init returns; waiting on isReady keeps pay from running before
        // the store's products are known.
        Example.until(payment::isReady);
    }

    /** pays for a bill: the purchase screen's request code */
    private int open(int billId) {
        payment.pay(billId, events);
        // Robolectric records the screen that pay started instead of showing it, and its request
        // code is what onActivityResult must be given back.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(screen);
        return screen.requestCode;
    }

    private void await(String event) throws Exception {
        Example.until(() -> events.list.contains(event));
        // If the event has still not arrived after until returns, the assert fails with the whole
        // list in its message.
        assertTrue(events.list + " lacks " + event, events.list.contains(event));
    }

    private int ownedInApp() {
        // Asks the store directly, with API version 3, how many inapp items are still owned; this
        // is 0 once Payment has consumed them.
        Bundle owned = store.getPurchases(3, activity.getPackageName(), "inapp", null);
        return owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void setupReportsTheBillsPrices() throws Exception {
        init(null);
        assertEquals(Arrays.asList("payment valid", "prices " + payment.getBillPrices()), events.list);
        assertTrue(payment.getBillPrices().contains("\"1\":{\"id\":\"coins\""));
        assertTrue(payment.getBillPrices().contains("\"2\":{\"id\":\"vip\", \"type\":\"subs\", \"price\":\"$4.99\""));
        assertEquals("$0.99", payment.getProductInfo(1).getPrice());
        assertEquals(4990000, payment.getProductInfo(2).getPriceAmountMicros());
    }

    @Test
    public void setupWithoutStoreReportsError3() throws Exception {
        payment.init(activity, Example.paymentConfig("key", null), events);
        // No store is installed here, so setup reports error code 3 before init returns and never
        // reports valid or prices.
        assertEquals(Arrays.asList("payment error 3"), events.list);
    }

    @Test
    public void purchaseSucceedsAndConsumesTheInAppItem() throws Exception {
        init(null);
        payment.onActivityResult(open(1), Activity.RESULT_OK, store.finishPurchase());
        assertEquals("success 1", events.list.get(2));
        // A successful inapp purchase is consumed, so the store no longer owns coins.
        assertEquals(0, ownedInApp());
    }

    @Test
    public void cancelledOrForgedPurchaseDoesNotSucceed() throws Exception {
        init(null);
        payment.onActivityResult(open(1), Activity.RESULT_CANCELED, null);
        assertEquals("canceled 1", events.list.get(2));
        int requestCode = open(1);
        Intent forged = store.finishPurchase();
        // The edited data no longer matches the store's signature and names vip instead of coins,
        // so bill 1 must not be reported as a success.
        forged.putExtra("INAPP_PURCHASE_DATA", forged.getStringExtra("INAPP_PURCHASE_DATA").replace("coins", "vip"));
        payment.onActivityResult(requestCode, Activity.RESULT_OK, forged);
        // canceled 1 took index 2, so the forged result's event is at index 3.
        assertEquals("fail 1", events.list.get(3));
    }

    @Test
    public void alreadyOwnedItemIsRestored() throws Exception {
        init(null);
        payment.pay(1, events);
        store.finishPurchase(); // the result never reached the app
        // The store answers this buy as already owned, and Payment must still report success and
        // consume the item.
        payment.pay(1, events);
        await("success 1");
        assertEquals(0, ownedInApp());
    }

    @Test
    public void queryPurchaseReportsEveryOwnedBill() throws Exception {
        init(null);
        // With nothing owned, asking for every bill reports fail with the bill id -1.
        payment.queryPurchase(-1, events);
        await("fail -1");
        payment.onActivityResult(open(2), Activity.RESULT_OK, store.finishPurchase());
        payment.pay(1, events);
        // Payment never hears of this coins purchase, as in alreadyOwnedItemIsRestored, while vip
        // stays owned from the purchase just before.
        store.finishPurchase();
        payment.queryPurchase(-1, events);
        await("success 1");
        // Indexes 2 to 4 hold the three results in order. Only inapp items are counted below, so
        // the check is that the query consumed coins.
        assertEquals(Arrays.asList("fail -1", "success 2", "success 1"), events.list.subList(2, 5));
        assertEquals(0, ownedInApp());
    }

    @Test
    public void verifyServerConfirmsOrRefuses() throws Exception {
        // A one-element array, so the handler lambda can read an answer the test changes later.
        String[] answer = {"failed"};
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            init("http://127.0.0.1:" + server.getAddress().getPort() + "/verify");
            payment.onActivityResult(open(1), Activity.RESULT_OK, store.finishPurchase());
            // A body of failed refuses the purchase: Payment reports confirm fail 1 and leaves the
            // item unconsumed, so it stays owned.
            await("confirm fail 1");
            assertEquals(1, ownedInApp());
            answer[0] = "200";
            // With the body 200 the same owned purchase is confirmed on query, reported as success
            // and consumed.
            payment.queryPurchase(1, events);
            await("success 1");
            assertEquals(0, ownedInApp());
        } finally {
            // Stopping in finally keeps a failed assert from leaving the server bound to its port.
            server.stop(0);
        }
    }
}

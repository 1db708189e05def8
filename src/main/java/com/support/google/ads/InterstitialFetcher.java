/*
 * Runs a retry loop on its own background handler thread that tries to get an ad loaded for one
 * AdRegistry placement, and shows the ad as soon as a load succeeds. startFetching posts the loop
 * with a one-second delay. stopFetching only sets the volatile stopped flag, which the loop checks
 * at the top of each pass, so a stop takes effect after the current wait ends. Because the loop
 * sets running itself, a second startFetching call within that first second is not turned away.
 * Load and show calls are made on the UI thread of SdkEnv's activity.
 */
package com.support.google.ads;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.common.SdkEnv;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InterstitialFetcher
{
    /**
     * The lock and condition give the loop a timed sleep of up to ten seconds between passes
     * through condition.await.
     */
    private final Lock lock;
    private final Condition condition;
    static final String TAG = "com.support.google.ads.r";
    private Handler handler;
    /**
     * The loop sets this true when it begins and false when it exits, and startFetching reads it
     * to refuse a second loop. It is volatile because it is written on the handler thread and read
     * on the caller's thread.
     */
    private volatile boolean running;
    /**
     * This is written by stopFetching from any thread, including the loop itself, and is read at
     * the top of each pass.
     */
    private volatile boolean stopped;
    /**
     * This is the AdRegistry key the loop reads on every pass. startFetching overwrites it, and
     * the UI-thread runnable reads whatever value it holds when that runnable runs.
     */
    String placement;

    public InterstitialFetcher()
    {
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.handler = null;
        this.running = false;
        this.placement = "default";
        // Each fetcher starts its own HandlerThread, named after the class, and the looper must
        // exist before the Handler can be built on it.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public final void startFetching(String placement)
    {
        if (this.running) {
            Log.d(TAG, "Fetching thread already running...");
            return;
        }
        // Clearing stopped before posting lets a fetcher start again after an earlier loop has
        // ended.
        this.stopped = false;
        this.placement = placement;

        // The loop blocks the fetcher thread for its whole life: at most six passes, each ending
        // in a wait of up to ten seconds.
        this.handler.postDelayed(new Runnable() {
           public final void run() {
               running = true;
               Log.d(TAG, "Fetching interstitial started.");
               int fetchTime = 0;
               while (true) {
                   if (!stopped) {
                       // A placement missing from AdRegistry (its ad was closed) counts as not ready.
                       Ad registered = AdRegistry.get(InterstitialFetcher.this.placement);
                       boolean isReady = registered != null && registered.isAdReady();
                       if (isReady) {
                           Log.d(TAG, "Got an reward ad!");
                           // A ready ad ends the loop. stopped is set here, and the loop returns
                           // on its next pass, after the wait below.
                           stopFetching();
                       }
                       if (!isReady) {
                           Log.d(TAG, "Roller Fetching interstitial now. Iteration: " + fetchTime);
                           // fetchTime counts passes from 0, so loads are tried on passes 0
                           // through 4. The pass with fetchTime 5 gives up.
                           if (fetchTime > 4) {
                               Log.d(TAG, "fetched max times, but still no ad loaded, stop trying");
                               stopFetching();
                           } else {
                               try {
                                   // If getActivity returns null, this call throws and the catch
                                   // below prints the trace, so the pass still counts toward the
                                   // limit.
                                   SdkEnv.getActivity().runOnUiThread(new Runnable() {
                                       public void run() {
                                           // The placement is read again when this runnable runs,
                                           // and that value is captured for the load and show
                                           // callbacks below.
                                           final String placement = InterstitialFetcher.this.placement;
                                           // If the entry has been removed in the meantime,
                                           // nothing is loaded on this pass. The cast expects an
                                           // InterstitialAd under this key.
                                           if (AdRegistry.ads.containsKey(placement)) {
                                               InterstitialAd ad = (InterstitialAd) AdRegistry.ads.get(placement);
                                               ad.loadAd(new Ad.AdLoadListener() {
                                                   public void onAdLoadSuccess(Ad ad) {
                                                       Log.d(TAG, "onAdLoadSuccess at reward ad");
                                                       if (AdRegistry.ads.containsKey(placement)) {
                                                           InterstitialAd ad1 = (InterstitialAd) AdRegistry.ads.get(placement);
                                                           // The ad is shown as soon as its load succeeds,
                                                           // after being looked up again by key in case the
                                                           // entry has changed.
                                                           ad1.showAd(new Ad.AdShowListener() {
                                                               @Override
                                                               public void onAdShow() {
                                                               }

                                                               @Override
                                                               public void onAdShowFails() {
                                                               }

                                                               @Override
                                                               public void onAdClicked() {
                                                               }

                                                               @Override
                                                               public void onAdClosed() {
                                                                   // Removing the entry on close means later passes
                                                                   // find no ad and load nothing until the pass limit
                                                                   // stops the loop.
                                                                   AdRegistry.ads.remove(placement);
                                                               }

                                                               @Override
                                                               public void onAdReward(boolean rewarded) {
                                                               }
                                                           });
                                                       }
                                                   }

                                                   public void onAdLoadFails(Ad ad) {
                                                       Log.d(TAG, "onAdLoadFails at reward ad");
                                                   }
                                               }, false);
                                           }
                                       }
                                   });
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       // The counter rises on every pass, whether or not the ad was ready.
                       fetchTime++;
                       lock.lock();
                       try {
                           if (stopped) {
                               Log.d(TAG, "Reward ad fetcher stopped");
                           }
                           // If the wait is interrupted, the interrupt is printed and the loop
                           // goes straight on to its next pass.
                           condition.await(10000L, TimeUnit.MILLISECONDS);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       } finally {
                           lock.unlock();
                       }
                   } else {
                       running = false;
                       return;
                   }
               }
           }
        }, 1000L);
    }

    public final void stopFetching()
    {
        if (this.running)
            Log.d(TAG, "Interstitial fetcher stopping ");
        else {
            Log.d(TAG, "Interstitial fetcher was not started. Doing nothing");
        }
        // When no loop is running, this still sets stopped, and the next startFetching clears it
        // again.
        this.stopped = true;
    }
}

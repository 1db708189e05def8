/*
 * Keeps one placement's ads. initialize creates an Ad per request params through the subclass's
 * createNative, skips nulls and stops once capacity ads exist; fetch and refresh then load the
 * ones not ready. The list is a CopyOnWriteArrayList, so each loop walks a snapshot, and an add or
 * destroy's clear made meanwhile does not break it. Before initialize the list is empty, so fetch
 * and refresh do nothing.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.SdkConfig.AdRequest;
import com.support.google.SdkConfig.AdRequest.AdRequestParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A placement's ads: at most capacity of them, one per request params.
 */
public abstract class AdBase {
    protected final String placement;
    private final int capacity;
    protected Context context;
    protected final List<Ad> ads = new CopyOnWriteArrayList<>();
    protected boolean autoRefresh;

    public AdBase(String placement, int capacity) {
        this.placement = placement;
        this.capacity = capacity;
    }

    void initialize(Context context, AdRequest initRequest, AdConfig config) {
        this.context = context;
        this.autoRefresh = config.autoRefresh;
        for (AdRequestParams params : initRequest.params) {
            // Capacity counts created ads only: capacity 2 with params a, b, c, where b gives
            // null, keeps a and c.
            if (ads.size() >= capacity) break;
            Ad ad = createNative(context, params);
            if (ad != null) ads.add(ad);
        }
    }

    protected abstract Ad createNative(Context context, AdRequestParams params);

    public abstract boolean hasReadyAd();

    /** Ready ads report success at once; the others load with the listener. */
    protected void fetch(Ad.AdLoadListener listener) {
        for (Ad ad : ads) {
            if (ad.isAdReady()) {
                listener.onAdLoadSuccess(ad);
            } else {
                ad.loadAd(listener, false);
            }
        }
    }

    protected void refresh() {
        for (Ad ad : ads) {
            if (!ad.isAdReady()) ad.loadAd(null, false);
        }
    }

    public void destroy() {
        ads.clear();
    }
}

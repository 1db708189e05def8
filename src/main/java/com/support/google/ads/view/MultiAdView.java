/*
 * Builds a vertical LinearLayout holding one inflated item per AdView, each bound with
 * AdViewBinder and given the next id from startId. A click on an item is forwarded, with that
 * item's AdView, to the ItemListener.
 */
package com.support.google.ads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.support.google.ads.AdView;
import com.support.google.ads.AdView.AdViewOptions;
import com.support.google.ads.NativeAdPool;

import java.util.List;

/**
 * A column of native ads, one layout each, with the ids startId, startId + 1, ... up to endId.
 */
public class MultiAdView {

    public interface ItemListener {
        void onItemClick(View item, AdView adView);
    }

    public static View create(Context context, NativeAdPool pool, int startId, int endId, int layoutId,
                              List<AdView> adViews, AdViewOptions options, final ItemListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The item count is the smaller of adViews.size() and endId - startId + 1. Ids 100 to 101
        // with three ads give two items, and endId below startId gives an empty layout.
        for (int i = 0; i < adViews.size() && startId + i <= endId; i++) {
            final AdView adView = adViews.get(i);
            // Passing layout with attach false gives the item LinearLayout params without adding
            // it, so addView below adds it once.
            ViewGroup item = (ViewGroup) inflater.inflate(layoutId, layout, false);
            AdViewBinder.bind(item, adView);
            item.setId(startId + i);
            // The listener is only called on a click, so a null listener fails only when an item
            // is tapped.
            item.setOnClickListener(v -> listener.onItemClick(v, adView));
            layout.addView(item);
        }
        return layout;
    }
}

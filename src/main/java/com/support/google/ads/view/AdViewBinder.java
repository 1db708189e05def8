package com.support.google.ads.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.support.R;
import com.support.google.ads.AdView;

/**
 * Each of the three ids must exist and be a TextView: a missing one throws NullPointerException,
 * another type ClassCastException.
 */
public class AdViewBinder {

    /** Puts the ad's content into the container's ad_title, ad_body and ad_action views. */
    public static void bind(ViewGroup container, AdView adView) {
        ((TextView) container.findViewById(R.id.ad_title)).setText(adView.title);
        ((TextView) container.findViewById(R.id.ad_body)).setText(adView.body);
        ((TextView) container.findViewById(R.id.ad_action)).setText(adView.callToAction);
    }
}

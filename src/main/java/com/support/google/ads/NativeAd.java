package com.support.google.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.support.google.ads.AdView.AdViewListener;
import com.support.google.ads.AdView.AdViewOptions;
import com.support.google.ads.view.AdViewBinder;

/**
 * A native ad: its content is put into the app's layouts, and a tap on a bound view counts as a click.
 */
public abstract class NativeAd extends Ad {

    public abstract AdView getAdView();

    public View inflateView(int layoutId, AdView adView, AdViewOptions options) {
        // With a null parent the root's layout_ params are dropped. The root must be a ViewGroup
        // or the cast throws.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        AdViewBinder.bind(view, adView);
        // Replaces any click listener the layout's root had; unbindView clears it.
        view.setOnClickListener(v -> trackClicked());
        return view;
    }

    /**
     * Clears the container first, so a rebind leaves exactly one ad view in it. The container must
     * be a ViewGroup.
     */
    public void bindView(int templateId, View container, AdViewListener listener, AdViewOptions options) {
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        group.addView(inflateView(templateId, getAdView(), options));
    }

    public void unbindView(View view) {
        view.setOnClickListener(null);
    }
}

package com.support.google.ads;

/**
 * A native ad's content; one AdView may be shown in several views at once.
 */
public class AdView {
    /**
     * All fields are final, so an AdView bound to several views stays the same in each.
     */
    public final String title;
    public final String body;
    public final String callToAction;

    public AdView(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public interface AdViewListener {
        void onNativeAdLoadFails();
    }

    public static class AdViewOptions {
    }
}

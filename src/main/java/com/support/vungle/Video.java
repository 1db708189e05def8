/*
 * Adapts the Vungle SDK to the RewardedVideoAd contract. create starts SDK setup through
 * VungleManager with the appId from the item's params, load requests an ad for the single
 * placement in VungleConfig.placementId, and show plays it once Vungle reports it playable. The
 * listeners passed to load and show are kept in fields, and two shared SDK callback objects
 * forward events to whichever listener is stored when each event arrives. create is the only place
 * VungleManager.init is called, so it is expected to run before load.
 */
package com.support.vungle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.AdConfig;
import com.support.google.ads.AdCallbacks;
import com.support.google.ads.RewardedVideoAd;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class Video extends RewardedVideoAd {

    private Activity activity = null;
    private AdCallbacks.LoadListener loadListener = null;
    private AdCallbacks.ShowListener showListener = null;

    @Override
    public void create(Context context, AdConfig.Source.Item item) {
        SdkLog.log("Vungle reward video ad created");
        super.create(context, item);

        // When item or its params are missing, activity stays null and VungleManager.init is not
        // called; only the failure is logged.
        if (item != null && item.params != null) {
            activity = SdkEnv.getActivity();

            String appId = item.params.optString("appId");
            VungleManager.getInstance().init(activity, appId);
        } else {
            SdkLog.log("Vungle Ads initialized failed");
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void load(AdCallbacks.LoadListener listener, boolean auto) {
        SdkLog.log("Vungle load called");
        // Overwrites any earlier listener: loadAdCallback reads this field when the SDK answers,
        // so if load is called twice before the first result, both outcomes go to the newest
        // listener.
        loadListener = listener;

        Vungle.loadAd(VungleConfig.placementId, loadAdCallback);
    }

    private LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementID) {
            SdkLog.log("onAdLoad() : " + placementID);
            if (loadListener != null)
                loadListener.onAdLoadSuccess(Video.this);
        }

        @Override
        public void onError(String placementID, Throwable throwable) {
            SdkLog.log("onError: " + placementID + ", message : " + throwable.getMessage());
            if (loadListener != null)
                loadListener.onAdLoadFails(Video.this);
        }
    };

    @Override
    public void show(AdCallbacks.ShowListener listener) {
        SdkLog.log("Vungle show");
        showListener = listener;

        // Checking canPlayAd first means a show with nothing ready reports onAdShowFails at once
        // instead of calling playAd.
        if (Vungle.canPlayAd(VungleConfig.placementId)) {
            Vungle.playAd(VungleConfig.placementId, null, playAdCallback);
        } else {
            if (showListener != null) {
                showListener.onAdShowFails();
            }
        }
    }

    private PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementID) {
            SdkLog.log("onAdStart : " + placementID);

            if (showListener != null) {
                showListener.onAdShow();
            }
        }

        @Override
        public void onAdEnd(String placementID, boolean advert, boolean offerClickEvent) {
            SdkLog.log("OnAdEnd");

            // Events go out in a fixed order: the click when offerClickEvent is set, then the
            // reward when advert is set, then onAdClosed, which is sent on every end.
            if (offerClickEvent) {
                if (showListener != null) {
                    showListener.onAdClicked();
                }
            }

            if (advert) {
                if (showListener != null) {
                    showListener.onAdReward(false);
                }
            }

            if (showListener != null) {
                showListener.onAdClosed();
            }
        }

        @Override
        public void onError(String placementID, Throwable throwable) {
            // The throwable's message is logged only when VungleManager.hasReason accepts it;
            // otherwise the literal no-reason is logged.
            String callerReason =  VungleManager.getInstance().hasReason(throwable) ? throwable.getMessage() : "no-reason";
            SdkLog.log("OnAdShowFailed,reason: " + callerReason);

            if (showListener != null) {
                showListener.onAdShowFails();
            }
        }
    };

    @Override
    public boolean isLoaded() {
        // Needs the SDK to be initialized as well as a playable ad for the placement, so this is
        // false until setup has finished.
        return Vungle.isInitialized() && Vungle.canPlayAd(VungleConfig.placementId);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void destroy() {
        SdkLog.log("Video#vungle destroy");
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}

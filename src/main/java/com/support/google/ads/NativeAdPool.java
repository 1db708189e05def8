/*
 * Keeps one pool of native ads per placement in a static map and hands out ready ads as views.
 * find and getOrCreate go through the synchronized map, initialize reads how many ads buildViews
 * may gather, and createNative builds each ad by class name from the request's provider. Each
 * method that returns a view or ad first posts a refresh through SdkEnv when autoRefresh is on. It
 * then picks from the inherited ads list only ads that report ready. The view-returning methods
 * store the chosen ad in the view's tag under key 67108864, so releaseView can unbind it later.
 */
package com.support.google.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.SdkConfig.AdRequest;
import com.support.google.SdkConfig.AdRequest.AdRequestParams;
import com.support.google.SdkConfig.AdRequestSettings;
import com.support.google.ads.Ad.AdLoadListener;
import com.support.google.ads.AdView.AdViewListener;
import com.support.google.ads.AdView.AdViewOptions;
import com.support.google.ads.view.AdViewBinder;
import com.support.google.ads.view.MultiAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NativeAdPool extends AdBase {
	/**
	 * Every access in find, getOrCreate and clearAll holds the class lock.
	 */
	private static final HashMap<String, NativeAdPool> instances = new HashMap<>();
	private int adCount;

	private NativeAdPool(String placement) {
		super(placement, 5);
	}

	public static synchronized NativeAdPool find(String placement) {
		return instances.get(placement);
	}

	public static synchronized NativeAdPool getOrCreate(String placement) {
		if (!instances.containsKey(placement)) {
			NativeAdPool ret = new NativeAdPool(placement);
			instances.put(placement, ret);
			return ret;
		} else {
			return instances.get(placement);
		}
	}

	public static void clearAll() {
		Set<Map.Entry<String,NativeAdPool>> set;
		synchronized (NativeAdPool.class) {
			// The map is cloned and emptied under the lock, and the pools are destroyed outside
			// it, so destroy runs without the class lock held.
			set = ((HashMap<String,NativeAdPool>)instances.clone()).entrySet();
			instances.clear();
		}
		for (Map.Entry<String, NativeAdPool> entry : set) {
			entry.getValue().destroy();
		}
	}

	@Override
	public final void initialize(Context context, AdRequest initRequest, AdConfig config) {
		super.initialize(context, initRequest, config);
		// The cast expects initRequest to be an AdRequestSettings, and adCount caps how many views
		// buildViews gathers.
		adCount = ((AdRequestSettings)initRequest).adCount;
	}

	@Override
	protected final Ad createNative(Context context, AdRequestParams ap) {
		try {
			// For example, provider "ironsource" gives com.support.ironsource.Native, which must
			// extend NativeAd and have a no-argument constructor. Any exception on the way,
			// including one from setup, makes this return null.
			String builtin = ("com.support." + ap.provider + ".Native");
			SdkLog.log("Native#create " + builtin);
			Class<? extends NativeAd> clazz = Class.forName(builtin).asSubclass(NativeAd.class);
			NativeAd ni = clazz.newInstance();
			ni.setup(context, ap);
			return ni;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final boolean hasReadyAd() {
		// The refresh is only posted and runs later, so the answer below reflects the list as it
		// is now.
		postUpdate();
		for (Ad ad : ads) {
			if (ad.isAdReady()) {
				return true;
			}
		}
		return false;
	}

	public final View obtainView(int layoutId, AdViewOptions options) {
		postUpdate();
		View ret = null;
		for (Ad ad : ads) {
			NativeAd nad;
			if (ad.isAdReady()) {
				nad = (NativeAd)ad;
				// If a ready ad's inflateView returns null, the loop moves on to the next ready
				// ad. The method returns null when none inflates.
				ret = nad.inflateView(layoutId, nad.getAdView(), options);
			} else {
				continue;
			}
			if (ret != null) {
				// the view's tag keeps the native ad bound to it
				ret.setTag(67108864, nad);
				return ret;
			}
		}
		return ret;
	}

	private void postUpdate() {
		if (autoRefresh) {
			SdkEnv.post(new Runnable() {
				@Override
				public final void run() {
					refresh();
				}
			});
		}
	}

	public final View attachView(View containerView) {
		postUpdate();
		for (Ad ad : ads) {
			if (ad.isAdReady()) {
				NativeAd nad = (NativeAd)ad;
				AdView adView = nad.getAdView();
				AdViewBinder.bind((ViewGroup)containerView, adView);
				containerView.setTag(67108864, nad);
				return containerView;
			}
		}
		return null;
	}

	public final View buildViews(int startId, int endId, int layoutId, AdViewOptions options,
			MultiAdView.ItemListener listener) {
		postUpdate();
		int count = adCount;
		ArrayList<AdView> adList = new ArrayList<AdView>();
		// With adCount 3 and two ready ads A and B, the first pass adds A and B (count 1) and the
		// second pass adds A again (count 0), so one ad can appear twice. When no ad is ready,
		// each pass still lowers count by one. An adCount of 0 or less gathers nothing and returns
		// null.
		while (count > 0) {
			boolean anyReady = false;
			for (Ad n : ads) {
				NativeAd ni = (NativeAd)n;
				if (ni.isAdReady()) {
                    adList.add(ni.getAdView());
                    anyReady = true;
                    if (--count <= 0)
                        break;
                }
			}
			if (!anyReady) {
				--count;
			}
		}
		if (adList.size() > 0) {
			return MultiAdView.create(context, this, startId, endId, layoutId, adList, options, listener);
		} else {
			return null;
		}
	}

	public static void releaseView(View view) {
		if (view != null) {
			Object obj = view.getTag(67108864);
			if (obj instanceof NativeAd) {
				((NativeAd)obj).unbindView(view);
			}
			// The tag is cleared even when it did not hold a NativeAd.
			view.setTag(67108864, null);
		}
	}

	public final void loadAd(final int templateId, final View containerView,
			final AdViewListener listener, final AdViewOptions options) {
		// The done flag lets only the first success or failure callback act, and any later
		// callback for this fetch is ignored. The synchronized methods guard done across callback
		// threads.
		fetch(new AdLoadListener() {
			private boolean done;

			@Override
			public final synchronized void onAdLoadSuccess(Ad ad) {
				if (!done) {
					done = true;
					((NativeAd)ad).bindView(templateId, containerView, listener, options);
				} else {
					return;
				}
			}

			@Override
			public final synchronized void onAdLoadFails(Ad ad) {
				if (!done) {
					done = true;
					listener.onNativeAdLoadFails();
				}
			}
		});
	}

	public final AdView getNativeAd() {
		postUpdate();
		for (Ad ad : ads) {
			NativeAd nad = (NativeAd)ad;
			if (nad.isAdReady()) {
				return nad.getAdView();
			}
		}
		return null;
	}

}

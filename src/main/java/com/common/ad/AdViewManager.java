package com.common.ad;

import android.app.Activity;

import com.common.R;
import com.common.util.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows interstitial ads and keeps the banners of each activity class, so the activity's
 * lifecycle can pause, resume and destroy them.
 */
public class AdViewManager {

    private static volatile AdViewManager sInstance;

    private final Map<Class, List<AdView>> mBannerAdViews = new HashMap<>();
    // Kept so the ad is not collected while it loads.
    private InterstitialAd mInterstitialAd;

    private AdViewManager() {
    }

    public static AdViewManager getInstances() {
        if (sInstance == null) {
            synchronized (AdViewManager.class) {
                if (sInstance == null) {
                    sInstance = new AdViewManager();
                }
            }
        }
        return sInstance;
    }

    public void showBigAdDialog(Activity activity) {
        LogUtils.v("showBigAdDialog");
        showInterstitialAd(activity, activity.getString(R.string.interstitial_ad1));
    }

    public void showMiddleAdDialog(Activity activity) {
        LogUtils.v("showMiddleAdDialog");
        showInterstitialAd(activity, activity.getString(R.string.interstitial_ad2));
    }

    /**
     * Loads an interstitial and shows it once it has loaded, unless the activity is finishing.
     */
    private void showInterstitialAd(final Activity activity, String adUnitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!activity.isFinishing() && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd = interstitialAd;
    }

    /**
     * Registers a banner under its activity class and starts loading it.
     */
    public void addCurrBannerAdView(Class activityClass, AdView adView) {
        List<AdView> adViews = mBannerAdViews.get(activityClass);
        if (adViews == null) {
            adViews = new ArrayList<>();
            mBannerAdViews.put(activityClass, adViews);
        }
        adViews.add(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void onAdViewPause(Activity activity) {
        List<AdView> adViews = mBannerAdViews.get(activity.getClass());
        if (adViews != null) {
            for (AdView adView : adViews) {
                adView.pause();
            }
        }
    }

    public void onAdViewResume(Activity activity) {
        List<AdView> adViews = mBannerAdViews.get(activity.getClass());
        if (adViews != null) {
            for (AdView adView : adViews) {
                adView.resume();
            }
        }
    }

    /**
     * Destroys the activity class's banners and forgets them.
     */
    public void onAdViewDestroy(Activity activity) {
        List<AdView> adViews = mBannerAdViews.remove(activity.getClass());
        if (adViews != null) {
            for (AdView adView : adViews) {
                adView.destroy();
            }
        }
    }
}

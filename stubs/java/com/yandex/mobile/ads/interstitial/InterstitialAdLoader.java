// Stand-in for the Yandex Mobile Ads interstitial loader: each load gives an ad that can be shown once.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener loadListener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Unlike the SDK, never fails or fetches: the listener set now gets a new ad in a main-looper
     * post.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        InterstitialAdLoadListener listener = loadListener;
        InterstitialAd ad = new LoadedAd(configuration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
    }

    private static class LoadedAd implements InterstitialAd {
        private final String adUnitId;
        private InterstitialAdEventListener eventListener;
        private boolean shown;

        LoadedAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public void setAdEventListener(InterstitialAdEventListener listener) {
            eventListener = listener;
        }

        /**
         * Opens no screen: shown, impression and dismissed fire in one post.
         */
        public void show(Activity activity) {
            boolean again = shown;
            shown = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                InterstitialAdEventListener listener = eventListener;
                if (listener == null) return;
                if (again) {
                    listener.onAdFailedToShow(new AdError("The ad has already been shown"));
                    return;
                }
                listener.onAdShown();
                listener.onAdImpression(() -> "{\"adUnitId\":\"" + adUnitId + "\",\"adType\":\"interstitial\"}");
                listener.onAdDismissed();
            });
        }
    }
}

// Stand-in for the Yandex Mobile Ads rewarded loader: each load gives an ad that, shown once, rewards 10 coins.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;

public class RewardedAdLoader {
    private RewardedAdLoadListener loadListener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Never fails or fetches, unlike the SDK: the current listener gets a new ad via a main-looper
     * post.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        RewardedAdLoadListener listener = loadListener;
        RewardedAd ad = new LoadedAd(configuration.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
    }

    private static class LoadedAd implements RewardedAd, Reward {
        private final String adUnitId;
        private RewardedAdEventListener eventListener;
        private boolean shown;

        LoadedAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public int getAmount() {
            return 10;
        }

        public String getType() {
            return "coins";
        }

        public void setAdEventListener(RewardedAdEventListener listener) {
            eventListener = listener;
        }

        /**
         * Opens no screen: shown, impression, a fixed 10-coin reward, dismissed fire in one post.
         */
        public void show(Activity activity) {
            boolean again = shown;
            shown = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                RewardedAdEventListener listener = eventListener;
                if (listener == null) return;
                if (again) {
                    listener.onAdFailedToShow(new AdError("The ad has already been shown"));
                    return;
                }
                listener.onAdShown();
                listener.onAdImpression(() -> "{\"adUnitId\":\"" + adUnitId + "\",\"adType\":\"rewarded\"}");
                listener.onRewarded(this);
                listener.onAdDismissed();
            });
        }
    }
}

// Stand-in for the Appodeal SDK: initialized ad types load at once; a shown ad loads again afterwards.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.initializing.ApdInitializationCallback;

import java.util.ArrayList;
import java.util.function.Consumer;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int BANNER_TOP = 16;
    public static final int REWARDED_VIDEO = 128;
    private static final int BANNERS = BANNER | BANNER_BOTTOM | BANNER_TOP;

    private static int initialized;
    private static int loaded;
    /** The banner positions on screen now (stand-in state, read by tests). */
    public static int shownBanners;
    private static RewardedVideoCallbacks rewardedCallbacks;

    /**
     * Context and app key are ignored and the ad types count as loaded at once, unlike Appodeal,
     * which loads them over the network.
     */
    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        initialized |= adTypes;
        load(adTypes);
        post(() -> callback.onInitializationFinished(new ArrayList<>()));
    }

    public static boolean isInitialized(int adTypes) {
        return (initialized & adTypes) == adTypes;
    }

    public static boolean isLoaded(int adTypes) {
        return (loaded & adTypes) == adTypes;
    }

    public static String getVersion() {
        return "3.3.0";
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & BANNERS) != 0) {
            if (!isInitialized(BANNER)) return false;
            shownBanners |= adTypes & BANNERS;
            return true;
        }
        if (!isLoaded(adTypes)) return false;
        loaded &= ~adTypes;
        post(() -> {
            if (adTypes == REWARDED_VIDEO) {
                rewarded(RewardedVideoCallbacks::onRewardedVideoShown);
                // The reward is always 10 coins here, whatever the ad.
                rewarded(c -> c.onRewardedVideoFinished(10, "coins"));
                rewarded(c -> c.onRewardedVideoClosed(true));
            }
            load(adTypes);
        });
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        shownBanners &= ~adTypes;
    }

    private static void load(int adTypes) {
        loaded |= adTypes;
        if ((adTypes & REWARDED_VIDEO) != 0) post(() -> rewarded(c -> c.onRewardedVideoLoaded(false)));
    }

    private static void rewarded(Consumer<RewardedVideoCallbacks> event) {
        if (rewardedCallbacks != null) event.accept(rewardedCallbacks);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

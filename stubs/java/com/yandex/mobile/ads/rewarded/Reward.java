// Stand-in for the Yandex Mobile Ads reward.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();
    String getType();
}

// Stand-in for the Yandex Mobile Ads banner size, in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width banner: 90 dp high on tablet widths (728 dp and more), else 50 dp. */
    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

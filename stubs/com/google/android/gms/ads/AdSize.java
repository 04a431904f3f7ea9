/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it loads no ad and tells
 * the listener so. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as asked, with the usual height for that width (50 to 90 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 8)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it loads no ad and tells
 * the listener so. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    /** Also hands the code to the older form, so a listener that overrides either one hears it. */
    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClicked() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}

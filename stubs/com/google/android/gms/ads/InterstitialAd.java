/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it loads no ad and tells
 * the listener so. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad is served, so none is ever loaded. */
    public void loadAd(AdRequest request) {}

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: no ad was loaded. */
    public void show() {}
}
